/*
 * First step of sign-in: skips straight to home when UserModel already holds a user id, otherwise
 * asks the server to send an SMS code to the typed phone and opens CertificationActivity with that
 * phone. The request goes through HttpUtil's builder, and both its success and error callbacks
 * close the loading dialog.
 */
package net.evvotix.crazycode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import net.evvotix.crazycode.View.BaseActivity;
import net.evvotix.crazycode.View.LoadingDialog;
import net.evvotix.crazycode.activity.CertificationActivity;
import net.evvotix.crazycode.activity.MainActivity;
import net.evvotix.crazycode.model.UserModel;
import net.evvotix.crazycode.network.HttpUtil;

/**
 * Launcher: a stored user goes straight to the home screen, anyone else asks for an SMS code.
 */
public class SplashActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhone;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns before setContentView, so on this path the views and loadingDialog stay null and
        // the click listener is never set.
        if (!TextUtils.isEmpty(UserModel.getUserInfo().getUserId())) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_splash);
        loadingDialog = new LoadingDialog(this);
        mPhone = (EditText) findViewById(R.id.phone);
        findViewById(R.id.get_code).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Trimmed, so a phone of only spaces counts as empty and gets the toast.
        final String phone = mPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.setText("正在获取验证码");
        loadingDialog.show();
        new HttpUtil().url("index.php?r=sys/getsmscode")
                .addArgument("phone", phone)
                .success(new HttpUtil.Success() {
                    @Override
                    public void onSuccess(String result) {
                        // Splash is not finished, so going back from the code screen returns here
                        // to change the number.
                        loadingDialog.cancel();
                        Intent intent = new Intent(SplashActivity.this, CertificationActivity.class);
                        intent.putExtra("phone", phone);
                        startActivity(intent);
                    }
                })
                .error(new HttpUtil.Error() {
                    @Override
                    public void onError(String result, int respCode) {
                        // Only the dialog is closed; the field keeps the phone so the user can tap
                        // again.
                        loadingDialog.cancel();
                    }
                })
                .doRequest(this);
    }
}
