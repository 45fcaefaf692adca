/*
 * Returns the screen density, in dots per inch, of the given activity's default display, read from
 * its DisplayMetrics.
 */
package net.quavator.chamathnotice.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ConvertUtil {

    //화면 밀도(dpi)
    public static int getDisplayDip(Activity activity, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }
}
