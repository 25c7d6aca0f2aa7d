/*
 * Counts down a resend delay on a TextView: each tick disables it and shows the whole seconds
 * left, and on finish it is re-enabled with resend text.
 */
package net.evvotix.crazycode.Tool;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * TimeCount class
 * 实现验证码倒计时
 */

public class TimeCount extends CountDownTimer {
    private TextView mTextView;
    private long millisUntilFinished, countDownInterval;

    public TimeCount(TextView mTextView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        this.mTextView = mTextView;
        this.millisUntilFinished = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        mTextView.setEnabled(false);
        // Integer division drops the fraction, e.g. 59,400 ms left shows 59.
        mTextView.setText(millisUntilFinished / 1000 + "秒后重新发送");
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        mTextView.setText("重新发送");
        mTextView.setEnabled(true);

    }

}
