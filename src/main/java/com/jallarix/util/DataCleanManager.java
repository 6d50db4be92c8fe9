package com.jallarix.util;

import android.content.Context;

/**
 * Cache cleaning for one screen. The settings screen creates it while the screen object is built,
 * before the screen has a base context, so the constructor only keeps the reference; the sizing
 * and clearing themselves are in CleanDataUtils.
 */
public class DataCleanManager {

    private final Context context;

    public DataCleanManager(Context context) {
        this.context = context;
    }
}
