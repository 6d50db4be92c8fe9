// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not served by any registry).
// It sends nothing anywhere: sessions, pages and the signed-in profile are logged locally only.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "session resume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session pause " + context.getClass().getName());
    }

    public static void onProfileSignIn(String id) {
        Log.d(TAG, "profile sign-in " + id);
    }

    public static void onPageStart(String viewName) {
        Log.d(TAG, "page start " + viewName);
    }

    public static void onPageEnd(String viewName) {
        Log.d(TAG, "page end " + viewName);
    }
}
