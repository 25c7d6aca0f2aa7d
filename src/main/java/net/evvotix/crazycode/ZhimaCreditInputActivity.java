/*
 * Collects a name and ID number and posts them to the server through HttpUtil while a loading
 * dialog shows. A success reply marks the stored user as certified, reopens MainActivity and
 * closes this screen; an error only closes the dialog. The back button and the submit button share
 * one click handler, which chooses by view id.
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
import net.evvotix.crazycode.activity.MainActivity;
import net.evvotix.crazycode.model.UserModel;
import net.evvotix.crazycode.network.HttpUtil;

/**
 * Credit certification: sends the real name and ID number; on success the user is certified and
 * the home screen is told with the "zm_success" extra.
 */
public class ZhimaCreditInputActivity extends BaseActivity implements View.OnClickListener {

    private EditText mName;
    private EditText mIdCard;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhima_credit_input);
        loadingDialog = new LoadingDialog(this);
        mName = (EditText) findViewById(R.id.name);
        mIdCard = (EditText) findViewById(R.id.id_card);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons route here; any other id falls to default and does nothing.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Values are trimmed first, so input made only of spaces fails the check in
                // submit.
                submit(mName.getText().toString().trim(), mIdCard.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    private void submit(String name, String idCard) {
        // Both fields are required; with only a name filled in, the toast shows and no request
        // goes out.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idCard)) {
            Toast.makeText(this, "请输入姓名和身份证号", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.setText("正在认证..");
        loadingDialog.show();
        new HttpUtil().url("index.php?r=user/zhima-auth")
                .addArgument("realname", name)
                .addArgument("idcard", idCard)
                .success(new HttpUtil.Success() {
                    @Override
                    public void onSuccess(String result) {
                        loadingDialog.cancel();
                        // Set locally before MainActivity starts, so the home screen reads the new
                        // state at once.
                        UserModel.getUserInfo().setIs_auth(1);
                        Intent intent = new Intent(ZhimaCreditInputActivity.this, MainActivity.class);
                        intent.putExtra("zm_success", true);
                        startActivity(intent);
                        // Finishing keeps the form off the back stack once certification has
                        // succeeded.
                        finish();
                    }
                })
                .error(new HttpUtil.Error() {
                    @Override
                    public void onError(String result, int respCode) {
                        // The form keeps its input, so the user can correct it and submit again.
                        loadingDialog.cancel();
                    }
                })
                .doRequest(this);
    }
}
