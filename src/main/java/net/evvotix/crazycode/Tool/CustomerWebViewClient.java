/*
 * Handles page loads for the app's hybrid WebViews. Ordinary URLs load in place, while
 * onething-scheme links are parsed into a command (the host) and query parameters. These commands
 * are dispatched to cookie, navigation, auth, logout or reload actions only when the current page
 * is the local error page or sits on the configured main server or domain. Load failures and any
 * SSL error switch the view to the bundled error page. Static helpers copy HttpUtil's cookies into
 * the CookieManager and configure WebView settings, and an optional listener receives page titles
 * and reload requests.
 */
package net.evvotix.crazycode.Tool;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Set;

import net.evvotix.crazycode.App;
import net.evvotix.crazycode.RuntimeContext;
import net.evvotix.crazycode.SplashActivity;
import net.evvotix.crazycode.View.WebViewActivity;
import net.evvotix.crazycode.ZhimaCreditInputActivity;
import net.evvotix.crazycode.model.UserModel;
import net.evvotix.crazycode.network.HttpUtil;
import net.evvotix.crazycode.network.ServerInfo;

/**
 * 功能：hybrid webview 处理类
 */
public class CustomerWebViewClient extends WebViewClient {

    private static final String SCHEME_CRYSTAL = "onething";
    private static final String CMD_WRITE_COOKIE = "writeCookie";
    private static final String CMD_OPEN_H5 = "openNewH5";
    private static String CMD_CLOSEWEBVIEW = "closeWebview";
    private static final String CMD_GO_TO_AUTH = "gotoAuth";
    private static String CMD_QUIT_APP = "quitApp";
    private static String CMD_REFRSH_H5 = "refreshH5";

    /**
     * Optional; when null, title and reload callbacks are skipped.
     */
    OnWebViewPageListener mWebViewPageListener;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Empty URLs fall back to the WebView's default handling; every other URL returns true, so
        // this client alone decides what loads.
        if (Checker.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return true;
        }

        if (SCHEME_CRYSTAL.equalsIgnoreCase(uri.getScheme())) {
            // 只执行本应用服务器页面和本地错误页发出的命令
            if (!isTrustedPage(view.getUrl())) {
                return true;
            }
            String command = uri.getHost();
            if (command == null || command.length() == 0) {
                return true;
            }
            HashMap<String, String> queryParameters = new HashMap<>();
            // Below Honeycomb the query is split by hand: "a=1&b&c=2=3" yields only a=1, because
            // pairs without exactly one '=' are skipped, and values are not URL-decoded.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Set<String> queryParameterNames = uri.getQueryParameterNames();
                for (String key : queryParameterNames) {
                    queryParameters.put(key, uri.getQueryParameter(key));
                }
            } else {
                String query = uri.getQuery();
                if (query != null && query.length() != 0) {
                    String[] queryList = query.split("&");
                    for (String pair : queryList) {
                        String[] paramPair = pair.split("=");
                        if (paramPair.length == 2) {
                            queryParameters.put(paramPair[0], paramPair[1]);
                        }
                    }
                }
            }
            processJSRequest(command, queryParameters, view);
        } else {
            // Non-command URLs load in this same WebView instead of an external browser.
            view.loadUrl(url);
        }

        return true;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The load is cancelled, never proceeded, on any certificate error, then the error page is
        // shown.
        handler.cancel();
        webLoadFail(view);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The page title is reported to the listener before the base class runs.
        if (mWebViewPageListener != null) {
            mWebViewPageListener.onPageFinish(view.getTitle());
        }
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // From M on, the newer overload handles failures, so this one acts only below M and the
        // error page is not loaded twice.
        if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.M) {
            webLoadFail(view);
        }
    }

    //android 6.0以上
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures show the error page; a failed image or script leaves the
        // current page as it is.
        if (request.isForMainFrame()) {
            webLoadFail(view);
        }
    }

    /**
     * 加载错误页面
     *
     * @param webView
     */
    private void webLoadFail(WebView webView) {
        // Loading this asset makes it the current page, and isTrustedPage accepts it, so its
        // commands such as reload still run.
        webView.loadUrl("file:///android_asset/error.html");
    }

    private static boolean isTrustedPage(String pageUrl) {
        if (Checker.isEmpty(pageUrl)) {
            return false;
        }
        if (pageUrl.equals("file:///android_asset/error.html")) {
            return true;
        }
        Uri page = Uri.parse(pageUrl);
        for (String serverUrl : new String[]{ServerInfo.getMainUrl(), ServerInfo.getDomain()}) {
            Uri server = Uri.parse(serverUrl);
            if (server.getScheme().equalsIgnoreCase(page.getScheme()) && server.getHost().equalsIgnoreCase(page.getHost())
                    && server.getPort() == page.getPort()) {
                return true;
            }
        }
        return false;
    }

    private void processJSRequest(String cmd, HashMap<String, String> parameters, WebView webView) {
        if (cmd != null) {
            // Command names are matched after trimming and case-sensitively; unknown commands do
            // nothing.
            String command = cmd.trim();
            if (CMD_WRITE_COOKIE.equals(command)) {
                CookieSyncManager.getInstance().sync();
                initCookie();
            } else if (CMD_OPEN_H5.equals(command)) {//打开新的web页面
                // Starts from the activity App reports as current; the url parameter is passed
                // through unchanged and may be absent.
                Intent intent = new Intent(((App) RuntimeContext.getApplication()).getCurActivity(), WebViewActivity.class);
                intent.putExtra("url", parameters.get("url"));
                intent.putExtra("needtitle", true);
                intent.putExtra("needUserInfo",true);
                ((App) RuntimeContext.getApplication()).getCurActivity().startActivity(intent);
            } else if (CMD_CLOSEWEBVIEW.equals(command)) {
                ((App) RuntimeContext.getApplication()).getCurActivity().finish();
            } else if (CMD_GO_TO_AUTH.equals(command)) {//芝麻认证
                Intent intent = new Intent(((App) RuntimeContext.getApplication()).getCurActivity(), ZhimaCreditInputActivity.class);
                ((App) RuntimeContext.getApplication()).getCurActivity().startActivity(intent);
            } else if (CMD_QUIT_APP.equals(command)) {// 清除用户数据并重新启动SplashActivity
                // Logout order: user data is cleared, the activity stack is popped, then the
                // splash screen starts as a new task, which is needed because it is launched from
                // the application context.
                UserModel.getUserInfo().clearData();
                ((App) RuntimeContext.getApplication()).getActivityManager().popAllActivityExceptOne(null);
                Intent intent = new Intent(RuntimeContext.getApplication(), SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RuntimeContext.getApplication().startActivity(intent);
            } else if (CMD_REFRSH_H5.equals(command)) {
                // Reload is delegated to the listener; without one this command has no effect.
                if (mWebViewPageListener != null) {
                    mWebViewPageListener.onReload();
                }
            }
        }
    }

    public static void initCookie() {
        // createInstance must precede CookieSyncManager.getInstance(), so it runs first for the
        // sync below.
        CookieSyncManager.createInstance(RuntimeContext.getApplication());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared before the stored cookie string is copied in.
        cookieManager.removeSessionCookie();
        String cookieString = HttpUtil.getCookie();
        if (cookieString != null && cookieString.length() != 0) {
            // The header-style string is split on ';', e.g. "sid=1; uid=2" sets "sid=1" and
            // "uid=2" for both configured hosts.
            String[] cookieStr = cookieString.split(";");
            for (int i = 0; i < cookieStr.length; i++) {
                cookieManager.setCookie("http://.company.example", cookieStr[i].trim());
                cookieManager.setCookie("http://10.10.30.107", cookieStr[i].trim());
            }
            CookieSyncManager.getInstance().sync();
        }
    }

    public static void setWebViewSetting(WebView webview) {
        WebSettings settings = webview.getSettings();
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Remote debugging is turned on only in test mode and from KitKat, where this API exists.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && ServerInfo.isTestModel) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        settings.setJavaScriptEnabled(true);
        //设置在WebView内部是否允许使用js, 使用addJavascriptInterface添加js对象之前必须先将setJavaScriptEnabled设为true
        settings.setSupportZoom(false);//不支持缩放
        settings.setBuiltInZoomControls(false);//不使用内置缩放控件
        settings.setUseWideViewPort(false);//不使用viewport宽度
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);//普通布局算法
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        // Pages are always fetched from the network rather than the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCachePath(RuntimeContext.getStorageHome().getAbsolutePath());
        // 8 * 1024 * 1024 bytes caps the app cache at 8 MiB under the app storage home.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAllowFileAccess(true);//是否允许访问文件夹
    }

    /**
     * Callbacks from this client to its host screen, set through setWebViewPageListener.
     */
    public interface OnWebViewPageListener {
        void onPageFinish(String title);

        /**
         * 刷新
         */
        void onReload();
    }

    public void setWebViewPageListener(OnWebViewPageListener listener) {
        mWebViewPageListener = listener;
    }
}
