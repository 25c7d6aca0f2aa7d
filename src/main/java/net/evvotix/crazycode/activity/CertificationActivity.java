/*
 * Runs the SMS-code login screen for the phone number passed in the "phone" extra. A countdown on
 * the get-code label starts at once and again on each request for a new code. When the code view
 * reports a full code, login posts the phone, code, account type 2 and, if READ_PHONE_STATE is
 * granted, the IMEI to the user/login endpoint. On success it stores the parsed UserModel, sets
 * result 101, opens MainActivity and finishes. One LoadingDialog covers both the login and the
 * code request.
 */
package net.evvotix.crazycode.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import net.evvotix.crazycode.R;
import net.evvotix.crazycode.Tool.AppInfoUtil;
import net.evvotix.crazycode.Tool.GsonUtil;
import net.evvotix.crazycode.Tool.TimeCount;
import net.evvotix.crazycode.View.BaseActivity;
import net.evvotix.crazycode.View.LoadingDialog;
import net.evvotix.crazycode.View.VertifyCodeView;
import net.evvotix.crazycode.model.UserModel;
import net.evvotix.crazycode.network.HttpUtil;

public class CertificationActivity extends BaseActivity implements View.OnClickListener {

    private VertifyCodeView mVertifyCodeView;

    private ImageView mBackImg;

    private TextView mGetCode;

    private TextView mPhoneNum;

    /**
     * Stays null when the starting intent has no "phone" extra, and is then sent as is by both
     * requests.
     */
    private String mPhoneNumStr;

    /**
     * Built with 60000 and 1000 ms, started in onCreate, on every get-code click and again when a
     * code request succeeds, and cancelled in onDestroy.
     */
    private TimeCount mTimeCount;

    /**
     * Shared by login and getCode, which each set their own message before showing it and cancel
     * it in both callbacks.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        loadingDialog = new LoadingDialog(this);
        mBackImg = (ImageView) findViewById(R.id.back);
        mVertifyCodeView = (VertifyCodeView) findViewById(R.id.code);
        mGetCode = (TextView) findViewById(R.id.get_code);
        mPhoneNum = (TextView) findViewById(R.id.phone_num);
        // Started at once, matching the label below that says the code has already been sent to
        // the number.
        mTimeCount = new TimeCount(mGetCode, 60000, 1000);
        mTimeCount.start();
        mGetCode.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("phone")){
            mPhoneNumStr = intent.getStringExtra("phone");
            mPhoneNum.setText("验证码已发送至: " + mPhoneNumStr );
        }
        // The completed code string goes straight to login with no further checks.
        mVertifyCodeView.setOnCompleteListener(new VertifyCodeView.Listener() {
            @Override
            public void onComplete(String content) {
                login(content);
            }
        });
        // A tap on the content area hides the soft keyboard opened for the code view (see the
        // content case in onClick).
        findViewById(R.id.content).setOnClickListener(this);
        // Asked up front so that login can read the IMEI later. Request code 101 comes back to
        // onRequestPermissionsResult, which only shows a toast on refusal.
        int permisscheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if(permisscheck != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.content:
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mVertifyCodeView.getWindowToken(), 0);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.get_code:
                // The countdown restarts on the click itself, without waiting for the request, and
                // getCode's success handler starts it once more.
                getCode(mPhoneNumStr);
                mTimeCount.start();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the dialog, collects the IMEI if allowed and posts the login. The server's reply
     * decides whether the screen moves on or stays for another try.
     */
    private void login(String code){
        loadingDialog.setText("正在验证登录..");
        loadingDialog.show();
        // If the permission is missing, the request below is asynchronous, so this attempt still
        // goes out with an empty imeiid.
        String imei = "";
        int permisscheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        if(permisscheck != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,  new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
        }else{
            imei = AppInfoUtil.getIMEI(this);
        }
        new HttpUtil().url("index.php?r=user/login")
                .addArgument("phone",mPhoneNumStr )
                .addArgument("smscode", code)
                .addArgument("account_type", 2)
                .addArgument("imeiid", imei)
                .success(new HttpUtil.Success() {
                    @Override
                    public void onSuccess(String result) {
                        // Set before finish() so that the caller receives result code 101.
                        setResult(101);
                        Toast.makeText(CertificationActivity.this, "验证成功！", Toast.LENGTH_SHORT).show();
                        // The parsed user is handed to UserModel.init before MainActivity starts,
                        // so the next screen comes after that call.
                        UserModel userModel = GsonUtil.fromJson(result, UserModel.class);
                        UserModel.init(userModel);
                        loadingDialog.cancel();
                        Intent intent = new Intent(CertificationActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .error(new HttpUtil.Error() {
                    @Override
                    public void onError(String result, int code) {
                        // Re-enables the code view so the user can enter a code again after a
                        // failed login.
                        mVertifyCodeView.setEnabled(true);
                        loadingDialog.cancel();
                    }
                })
                .doRequest(this);
    }

    /**
     * Requests a new SMS code for the given number. The countdown is restarted only on success,
     * and the dialog is cancelled either way.
     */
    private void getCode(String phone){
        loadingDialog.setText("正在获取验证码");
        loadingDialog.show();
        new HttpUtil()
                .addArgument("phone", phone)
                .url("index.php?r=sys/getsmscode")
                .success(new HttpUtil.Success() {
                    @Override
                    public void onSuccess(String result) {
                        mTimeCount.start();
                        loadingDialog.cancel();
                    }
                })
                .error(new HttpUtil.Error() {
                    @Override
                    public void onError(String result, int code) {
                        loadingDialog.cancel();
                    }
                })
                .doRequest(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown started in onCreate or by clicks before the activity goes away.
        mTimeCount.cancel();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, because each request here asks for one permission. The
        // length check covers the empty arrays returned when a request is interrupted.
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "请授予权限" , Toast.LENGTH_SHORT).show();
        }
    }
}
