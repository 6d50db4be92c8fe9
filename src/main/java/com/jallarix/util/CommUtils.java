package com.jallarix.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Window;

/**
 * Screen size of a window, and whether the service-hotline call may be placed.
 */
public class CommUtils {

    /**
     * True while the permission the hotline call needs (CALL_PHONE) is not granted.
     */
    public static boolean lacksPermissions(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED;
    }

    public static int screenWidth(Window window) {
        return metrics(window).widthPixels;
    }

    public static int screenheight(Window window) {
        return metrics(window).heightPixels;
    }

    private static DisplayMetrics metrics(Window window) {
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
