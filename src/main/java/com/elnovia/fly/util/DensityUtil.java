package com.elnovia.fly.util;

import android.util.DisplayMetrics;

import com.elnovia.fly.QFlyApplication;

/**
 * Screen sizes and dp conversion from the application's display metrics.
 */
public class DensityUtil {

    private static DisplayMetrics metrics() {
        return QFlyApplication.getInstance().getResources().getDisplayMetrics();
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * metrics().density);
    }
}
