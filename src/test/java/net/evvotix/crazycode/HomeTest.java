package net.evvotix.crazycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import net.evvotix.crazycode.View.WarningDialog;
import net.evvotix.crazycode.View.WebViewActivity;
import net.evvotix.crazycode.activity.HistoryActivity;
import net.evvotix.crazycode.activity.MainActivity;
import net.evvotix.crazycode.network.ServerInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends BackendTestBase {

    /**
     * login returns the intent that sign-in used to open home, and home is launched from that
     * intent.
     */
    private MainActivity home() throws Exception {
        return launch(MainActivity.class, login(PHONE));
    }

    @Test
    public void homeShowsTheUserAndReportsThePushId() throws Exception {
        MainActivity main = home();
        // An 11-digit phone keeps its first 3 and last 4 digits, with the middle 5 shown as
        // asterisks.
        assertEquals("138*****5678", ((TextView) main.findViewById(R.id.phone_num)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.zm_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.success).getVisibility());
        assertEquals(ServerInfo.getMainUrl(), shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl());
        // The push token reaches the server, keyed by phone, through an asynchronous request,
        // hence the wait.
        waitFor(() -> server.pushTokens.containsKey(PHONE));

        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof WarningDialog && warning.isShowing());
        // no_more closes the warning and, as the second launch checks, keeps it from showing
        // again.
        warning.findViewById(R.id.no_more).performClick();
        assertFalse(warning.isShowing());
        ShadowDialog.reset();
        launch(MainActivity.class, null);
        assertNull(ShadowDialog.getLatestDialog());

        main.findViewById(R.id.title_bar).performClick();
        assertEquals(HistoryActivity.class.getName(), next(main).getComponent().getClassName());
        // The first back press only warns with a toast; the second one finishes home.
        main.onBackPressed();
        assertEquals("再次按返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void noStoredPhoneAndTestModeTitle() {
        // Test mode uses the offline domain, so that domain is also pointed at the test server.
        ServerInfo.setOfflineDomain(server.url());
        ServerInfo.setIsTestModel(true);
        try {
            MainActivity main = launch(MainActivity.class, null);
            assertEquals("获取个人信息失败", ((TextView) main.findViewById(R.id.phone_num)).getText().toString());
            // With no user stored, the phone label shows the failure text and the title bar takes
            // its test-mode colour.
            assertEquals(0xFFFFD500, ((ColorDrawable) main.findViewById(R.id.title_bar).getBackground()).getColor());
        } finally {
            // ServerInfo settings are static, so test mode is switched off even when an assertion
            // fails.
            ServerInfo.setIsTestModel(false);
        }
    }

    @Test
    public void webPageCommands() throws Exception {
        MainActivity main = home();
        WebView web = main.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // The url parameter is percent-decoded into the new page's url extra, and the page is
        // opened with both the title and the user cookies.
        assertTrue(client.shouldOverrideUrlLoading(web, "onething://openNewH5?url=http%3A%2F%2F127.0.0.1%2Fa.html"));
        Intent open = next(main);
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://127.0.0.1/a.html", open.getStringExtra("url"));
        assertTrue(open.getBooleanExtra("needtitle", false) && open.getBooleanExtra("needUserInfo", false));

        client.shouldOverrideUrlLoading(web, "onething://gotoAuth");
        assertEquals(ZhimaCreditInputActivity.class.getName(), next(main).getComponent().getClassName());

        // Plain http links load in the same WebView.
        client.shouldOverrideUrlLoading(web, "http://127.0.0.1/b.html");
        assertEquals("http://127.0.0.1/b.html", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "onething://quitApp");
        // A first quitApp leaves home open; the one at the end of this test finishes it.
        assertFalse(main.isFinishing());
        // An SSL error shows the bundled error page, and refreshH5 then loads the main url again.
        client.onReceivedSslError(web, new SslErrorHandler(), null);
        assertEquals("file:///android_asset/error.html", shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "onething://refreshH5");
        assertEquals(ServerInfo.getMainUrl(), shadowOf(web).getLastLoadedUrl());

        // Cookies are cleared first, so the phone cookie can only come from writeCookie.
        android.webkit.CookieManager.getInstance().removeAllCookie();
        client.shouldOverrideUrlLoading(web, "onething://writeCookie");
        assertTrue(android.webkit.CookieManager.getInstance().getCookie("http://10.10.30.107").contains("phonewk=" + PHONE));

        WebViewActivity page = launch(WebViewActivity.class, open);
        // closeWebview finishes the open WebViewActivity, not home.
        client.shouldOverrideUrlLoading(web, "onething://closeWebview");
        assertTrue(page.isFinishing());

        client.shouldOverrideUrlLoading(web, "onething://quitApp");
        assertTrue(main.isFinishing());
        // Quitting clears the stored session id and returns to the splash screen.
        assertEquals("", RuntimeContext.getSharedPreferences().getString("string_session_id", ""));
        assertEquals(SplashActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void newPageShowsItsUrlWithTitleAndCookies() throws Exception {
        login(PHONE);
        // Cleared so that the session cookie checked below can only come from needUserInfo.
        android.webkit.CookieManager.getInstance().removeAllCookie();
        Intent intent = new Intent().putExtra("url", "http://127.0.0.1/a.html").putExtra("needtitle", true).putExtra("needUserInfo", true);
        WebViewActivity page = launch(WebViewActivity.class, intent);
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1/a.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(android.webkit.CookieManager.getInstance().getCookie("http://10.10.30.107").contains("zqbsessionidwk="));
        // Page-finished is fired by hand; with needtitle set, the title bar copies the WebView's
        // title.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/a.html");
        assertEquals(web.getTitle(), ((TextView) page.findViewById(R.id.title)).getText().toString());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }
}
