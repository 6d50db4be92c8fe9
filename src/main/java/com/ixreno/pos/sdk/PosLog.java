package com.ixreno.pos.sdk;

// Written for this project from its callers: the SDK's PosLog was not in the tree.

import android.util.Log;

/**
 * The SDK's log calls, handed on to android.util.Log with the caller's tag.
 */
public class PosLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
