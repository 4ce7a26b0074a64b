// Stand-in for Tencent Bugly CrashReport (crash-reporting service, not usable under Robolectric):
// initialisation does nothing, so no crashes are reported anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {
    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        // no-op: there is no crash-reporting backend in this build
    }
}
