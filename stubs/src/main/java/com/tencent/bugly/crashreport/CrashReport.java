// Stand-in for Bugly's CrashReport (com.tencent.bugly.crashreport), a crash-reporting service that
// can't run here: it reports nothing and keeps the app id it was started with.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        Log.i("CrashReport", "crash reporting stand-in started for " + appId);
    }
}
