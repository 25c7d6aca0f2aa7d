/*
 * Checks connectivity through the Application held by RuntimeContext, so App.onCreate must have
 * run first, and shows a toast for when the network is down.
 */
package net.evvotix.crazycode.Tool;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import net.evvotix.crazycode.RuntimeContext;

public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeContext.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable.
        return info != null && info.isConnected();
    }

    public static void checkNetWorkTips(Activity activity) {
        Toast.makeText(activity, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
    }
}
