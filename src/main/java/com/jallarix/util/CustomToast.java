package com.jallarix.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One Toast shared by the whole app: a new text replaces the one showing instead of queueing
 * behind it, and cancelToast takes it off the screen.
 */
public class CustomToast {

    private static Toast mToast;

    public static void showToast(Context context, String text) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
        }
        mToast.show();
    }

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }
}
