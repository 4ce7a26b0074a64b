/*
 * Holds one eagerly created tracker whose trackEvent writes each event name and its params, as the
 * map's toString, in one debug log line.
 */
package com.dortemex.squirrelsleep.core.logger;

import android.util.Log;

import java.util.Map;

/**
 * The app's event tracker (page, popup and monitor events). The Volcano analytics SDK it reports
 * to is not part of this build, so each event goes to the log only.
 */
public final class VolcanoLoggerTracker {
    private static final String TAG = "VolcanoLogger";
    private static final VolcanoLoggerTracker INSTANCE = new VolcanoLoggerTracker();

    private VolcanoLoggerTracker() {
    }

    public static VolcanoLoggerTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String event, Map<String, ?> params) {
        // A null params map prints as null rather than failing.
        Log.d(TAG, event + " " + params);
    }
}
