/*
 * Builds the page from three intent extras: the client's page-finished callback fills the title
 * bar when asked, and its reload callback loads the starting url again. Setup runs in a fixed
 * order: client, shared WebView settings, optional cookies, then the load.
 */
package net.evvotix.crazycode.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import net.evvotix.crazycode.R;
import net.evvotix.crazycode.Tool.CustomerWebViewClient;

/**
 * Opens the page given by the "url" extra with the home page's client and settings. "needtitle"
 * shows the page title, "needUserInfo" writes the user's cookies first.
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        mTitle = (TextView) findViewById(R.id.title);
        mWebView = (WebView) findViewById(R.id.webview);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Intent intent = getIntent();
        // Read once into final locals so the anonymous listener below can use them.
        final boolean needTitle = intent.getBooleanExtra("needtitle", false);
        final String url = intent.getStringExtra("url");
        CustomerWebViewClient client = new CustomerWebViewClient();
        client.setWebViewPageListener(new CustomerWebViewClient.OnWebViewPageListener() {
            @Override
            public void onPageFinish(String title) {
                // Without needtitle, the title view keeps whatever the layout set.
                if (needTitle) {
                    mTitle.setText(title);
                }
            }

            @Override
            public void onReload() {
                // Reloads the url from the intent, not whatever page the user has moved to since.
                mWebView.loadUrl(url);
            }
        });
        mWebView.setWebViewClient(client);
        CustomerWebViewClient.setWebViewSetting(mWebView);
        // Cookies are written before loadUrl so that the first request already carries them.
        if (intent.getBooleanExtra("needUserInfo", false)) {
            CustomerWebViewClient.initCookie();
        }
        mWebView.loadUrl(url);
    }
}
