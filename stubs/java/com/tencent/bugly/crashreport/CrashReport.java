// Stand-in for Tencent Bugly's com.tencent.bugly.crashreport.CrashReport. The served SDK uploads to
// its maker's servers, which no run may reach, so this one records the settings it is given and
// uploads nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    private static String appId;
    private static boolean debug;
    private static UserStrategy strategy;

    public static class UserStrategy {
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public boolean isUploadProcess() {
            return uploadProcess;
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        CrashReport.appId = appId;
        CrashReport.debug = isDebug;
        CrashReport.strategy = strategy;
        Log.i("CrashReport", "crash reporting set up for " + appId + " (debug " + isDebug
                + ", upload process " + (strategy == null || strategy.isUploadProcess()) + "); nothing is uploaded");
    }
}
