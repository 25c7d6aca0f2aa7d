/*
 * Application start-up: publishes itself through RuntimeContext, gives OkGo one OkHttp client with
 * a shared cookie jar, starts Umeng and registers for push, and keeps a stack of live activities.
 * BaseActivity pushes and pops each screen on that stack, so getCurActivity returns the newest one
 * still alive.
 */
package net.evvotix.crazycode;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import net.evvotix.crazycode.network.CookieManager;

import okhttp3.OkHttpClient;

public class App extends Application {

    /**
     * Created with the Application object, so it exists before onCreate and before any activity
     * registers itself.
     */
    private final ActivityManager mActivityManager = new ActivityManager();

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, because later code reaches the Application only through RuntimeContext, for
        // example NetworkUtil and the preferences.
        RuntimeContext.init(this);
        // Replies' cookies go to CookieManager, which keeps the session id that HttpUtil signs with.
        OkGo.getInstance().setOkHttpClient(new OkHttpClient.Builder().cookieJar(new CookieManager()).build());
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
        // The registration result is only logged; a failure does not stop start-up.
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.d("umeng", "device token " + deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.d("umeng", "register failed " + s + " " + s1);
            }
        });
    }

    public ActivityManager getActivityManager() {
        return mActivityManager;
    }

    public Activity getCurActivity() {
        return mActivityManager.currentActivity();
    }

    /**
     * The open activities, oldest first; BaseActivity adds and removes itself.
     */
    public static class ActivityManager {

        private final List<Activity> mActivities = new ArrayList<>();

        public void add(Activity activity) {
            mActivities.add(activity);
        }

        public void remove(Activity activity) {
            mActivities.remove(activity);
        }

        public Activity currentActivity() {
            // The newest entry is last, so this is the most recently created activity still alive;
            // null when none are.
            return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1);
        }

        /**
         * Finishes every activity but those of the given class; null finishes them all.
         */
        public void popAllActivityExceptOne(Class<?> cls) {
            // Iterates over a copy because entries are removed from mActivities inside the loop,
            // which would make the list's own iterator throw.
            for (Activity activity : new ArrayList<>(mActivities)) {
                // Exact class match, so instances of subclasses of cls are finished too.
                if (activity.getClass() != cls) {
                    activity.finish();
                    // BaseActivity.onDestroy removes it again later, which does nothing for an
                    // element already gone.
                    mActivities.remove(activity);
                }
            }
        }
    }
}
