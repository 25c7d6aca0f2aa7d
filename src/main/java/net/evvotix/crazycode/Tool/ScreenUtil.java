package net.evvotix.crazycode.Tool;

import android.app.Activity;
import android.graphics.Point;

public class ScreenUtil {

    /**
     * The whole display in pixels, system bars included.
     */
    public static Point getScreenRealSize(Activity activity) {
        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point;
    }
}
