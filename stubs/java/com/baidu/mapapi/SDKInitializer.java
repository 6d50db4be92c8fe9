// Stand-in for the Baidu Map SDK's com.baidu.mapapi.SDKInitializer (the SDK is not served and needs
// native libraries). There is no key check or tile server: it only records the application context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}
