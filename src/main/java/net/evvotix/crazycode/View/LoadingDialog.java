/*
 * A dialog in the WinDialog style that shows a loading_dialog layout with a spinning progress view
 * and an optional message. The spin starts each time show() runs, and either setText overload
 * fills in and reveals the message.
 */
package net.evvotix.crazycode.View;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import net.evvotix.crazycode.R;

public class LoadingDialog extends Dialog {

    private TextView mTextView;

    private View loading;

    public LoadingDialog(Context context) {
        super(context, R.style.WinDialog);
        setContentView(R.layout.loading_dialog);
        mTextView = (TextView) findViewById(android.R.id.message);
        loading = findViewById(R.id.progress);


    }

    @Override
    public void show() {
        // One turn takes 4000 ms. It plays twice (8 s in all) and then stops.
        ObjectAnimator animator = ObjectAnimator.ofFloat(loading ,"rotation", 0.0F, 360.0F).setDuration(4000);
        animator.setRepeatCount(1);
        animator.start();
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setText(String message){
        // findViewById returns null when the layout has no android.R.id.message, and then both
        // setText overloads do nothing. Otherwise the view is made visible on every call, even if
        // the layout starts it hidden.
        if(mTextView != null){
            mTextView.setText(message);
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The int is a string resource id, which TextView resolves itself.
     */
    public void setText(int message){
        if(mTextView != null){
            mTextView.setText(message);
            mTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press-down is reported as unhandled before Dialog's own touch handling can see it;
        // every other action goes to super.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return false;
        }

        return super.onTouchEvent(event);
    }
}
