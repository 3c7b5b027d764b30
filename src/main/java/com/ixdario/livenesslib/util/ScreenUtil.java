/*
 * Caches the display's pixel width, height and density in static fields. They stay 0 until init
 * runs and hold only the metrics of that moment.
 */
package com.ixdario.livenesslib.util;

import android.content.Context;
import android.util.DisplayMetrics;

/** 屏幕尺寸 */
public class ScreenUtil {
    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }
}
