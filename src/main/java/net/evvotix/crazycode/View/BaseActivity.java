package net.evvotix.crazycode.View;

import android.app.Activity;
import android.os.Bundle;

import net.evvotix.crazycode.App;

/**
 * Every screen of the app: joins App's activity stack while it lives.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getActivityManager().add(this);
    }

    @Override
    protected void onDestroy() {
        ((App) getApplication()).getActivityManager().remove(this);
        super.onDestroy();
    }
}
