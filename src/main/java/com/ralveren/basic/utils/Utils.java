package com.ralveren.basic.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Utils {
    /**
     * Density-independent pixels to pixels by the display density.
     */
    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * True when the package manager knows the package.
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
