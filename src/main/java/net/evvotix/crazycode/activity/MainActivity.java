/*
 * Runs the main screen, which shows the user's masked phone number, either a certify entry or a
 * success mark depending on the stored auth flag, and a WebView that loads the server's main page.
 * onCreate binds the views, shows a warning dialog unless the no_more preference is set, sets up
 * the WebView client, reports the push registration id and starts crash reporting. onResume reads
 * the auth flag again from the shared UserModel and reloads the page each time the screen returns.
 * onNewIntent rebuilds the WebView client after a certification result, and finish drops the
 * cached UserModel.
 */
package net.evvotix.crazycode.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.bugly.Bugly;
import com.umeng.message.PushAgent;

import java.util.Vector;

import net.evvotix.crazycode.R;
import net.evvotix.crazycode.RuntimeContext;
import net.evvotix.crazycode.Tool.CustomerWebViewClient;
import net.evvotix.crazycode.View.BaseActivity;
import net.evvotix.crazycode.View.WarningDialog;
import net.evvotix.crazycode.ZhimaCreditInputActivity;
import net.evvotix.crazycode.model.UserModel;
import net.evvotix.crazycode.network.HttpUtil;
import net.evvotix.crazycode.network.ServerInfo;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Time in milliseconds of the last back press that showed the exit toast; it is 0 until then,
     * so the first press never exits.
     */
    long time = 0;


    static Vector<String> stringList = new Vector<>();
    private View mCertifyBtn;
    private View mZMContainer;
    private TextView mPhoneNumTxt;
    private WebView mWebView;
    private CustomerWebViewClient mWebViewClient;
    private View mTitleBar;
    private View mSuccessIcon;

    /**
     * initView runs right after setContentView because every view field it fills is used later by
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        sendDeviceToken();
        // The third argument turns off Bugly's debug mode.
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only an intent that carries zm_success set to true rebuilds the client. A missing extra
        // or a false value leaves the current setup alone, and the page reloads in the onResume
        // that follows.
        if (intent.hasExtra("zm_success")) {
            boolean success = intent.getBooleanExtra("zm_success", false);
            if (success) {
                initWebView();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every return to the screen, so a change to the auth flag made on another
        // screen shows up here. A value of 1 counts as certified, and any other value shows the
        // certify entry.
        if (UserModel.getUserInfo().getIs_auth() == 1) {
            mZMContainer.setVisibility(View.GONE);
            mSuccessIcon.setVisibility(View.VISIBLE);
            // Cookie setup runs before the loadWebUrl call below, so it applies to this load.
            CustomerWebViewClient.initCookie();
        } else {
            mZMContainer.setVisibility(View.VISIBLE);
            // The click listener is attached only in the uncertified branch.
            mCertifyBtn.setOnClickListener(this);
        }
        loadWebUrl();
    }

    private void initView() {
        mZMContainer = findViewById(R.id.zm_container);
        mCertifyBtn = findViewById(R.id.zm_certify);
        mPhoneNumTxt = (TextView) findViewById(R.id.phone_num);
        mWebView = (WebView) findViewById(R.id.webview);
        mTitleBar = findViewById(R.id.title_bar);
        mSuccessIcon = findViewById(R.id.success);
        mTitleBar.setOnClickListener(this);
        if(ServerInfo.isTestModel){
            mTitleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.font_ffd500));
        }

        String num = UserModel.getUserInfo().getPhone();
        if (TextUtils.isEmpty(num)) {
            mPhoneNumTxt.setText("获取个人信息失败");
        } else {
            // Masks the middle of the number: the characters at index 3 to 6 become five
            // asterisks, so 13812345678 shows as 138*****5678.
            StringBuffer sb = new StringBuffer(num);
            sb.replace(3, 7, "*****");
            mPhoneNumTxt.setText(sb.toString());
        }

        // The warning dialog appears on every launch until the no_more preference is true.
        if (!RuntimeContext.getSharedPreferences().getBoolean("no_more", false)) {
            WarningDialog dialog = new WarningDialog(this);
            dialog.show();
        }

        // 初始化WebView
        initWebView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_bar:
                Intent intent = new Intent(this, HistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.zm_certify:
                startActivity(new Intent(this, ZhimaCreditInputActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {

        long now = System.currentTimeMillis();
        // Two presses within 3000 ms exit. A press at t shows the toast and stores t, a second
        // press at t+2000 passes the check and closes the screen, and a press at t+4000 only shows
        // the toast again.
        if (now - time < 3 * 1000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, "再次按返回键退出程序", Toast.LENGTH_SHORT).show();
            time = System.currentTimeMillis();
        }

    }

    private void sendDeviceToken() {
        // Sends the push registration id to the server once per onCreate; both callbacks are
        // empty, so nothing happens on the result or on failure.
        String deviceToken = PushAgent.getInstance(this).getRegistrationId();
        new HttpUtil().url("index.php?r=report/um-token").addArgument("um_token", deviceToken).success(new HttpUtil.Success() {
            @Override
            public void onSuccess(String result) {

            }
        }).error(new HttpUtil.Error() {
            @Override
            public void onError(String result, int respCode) {

            }
        }).doRequest(this);
    }

    private void initWebView() {
        // Each call creates a new client, which replaces any earlier one on mWebView; its reload
        // callback loads the main URL again.
        mWebViewClient = new CustomerWebViewClient();
        mWebViewClient.setWebViewPageListener(new CustomerWebViewClient.OnWebViewPageListener() {
            @Override
            public void onPageFinish(String title) {
            }

            @Override
            public void onReload() {
                loadWebUrl();
            }
        });
        mWebView.setWebViewClient(mWebViewClient);
        // Transparent, so the layout behind shows until the page draws.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        CustomerWebViewClient.setWebViewSetting(mWebView);
        CustomerWebViewClient.initCookie();
    }

    @Override
    public void finish() {
        // Dropping the singleton makes the next getUserInfo call rebuild it from shared
        // preferences.
        UserModel.getUserInfo().clearStaticData();
        super.finish();
    }

    private void loadWebUrl(){
        // An exception from building or loading the URL is printed and swallowed.
        try {
            mWebView.loadUrl(ServerInfo.getMainUrl());
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
