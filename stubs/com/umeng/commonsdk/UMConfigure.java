// Stand-in for Umeng UMConfigure (analytics SDK, not usable under Robolectric): pre-initialisation
// does nothing, so no analytics are collected.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    private UMConfigure() {
    }

    /**
     * Umeng's preInit records appKey and channel, but this one ignores every argument.
     */
    public static void preInit(Context context, String appKey, String channel) {
        // no-op: there is no analytics backend in this build
    }
}
