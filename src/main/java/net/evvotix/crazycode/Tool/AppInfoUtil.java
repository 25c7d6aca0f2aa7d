/*
 * Reads the app's version name from PackageManager and the device id from TelephonyManager.
 */
package net.evvotix.crazycode.Tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

public class AppInfoUtil {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for this app's own package; an empty string means the version is
            // unknown, never null.
            return "";
        }
    }

    /**
     * Needs READ_PHONE_STATE; callers check it first.
     */
    @SuppressLint("MissingPermission")
    public static String getIMEI(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }
}
