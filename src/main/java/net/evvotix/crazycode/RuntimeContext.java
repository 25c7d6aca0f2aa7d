package net.evvotix.crazycode;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Holds the running Application for code that has no Context of its own.
 */
public class RuntimeContext {

    private static Application sApplication;

    public static void init(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * The app's one preferences file: user, session id, cookies and flags.
     */
    public static SharedPreferences getSharedPreferences() {
        return sApplication.getSharedPreferences("crazycode", Context.MODE_PRIVATE);
    }

    public static File getStorageHome() {
        return sApplication.getFilesDir();
    }
}
