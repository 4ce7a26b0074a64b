// Stand-in for AndroidAutoSize's AutoSize (screen-density adaptation library): checkAndInit only
// records the application; this stand-in does no density scaling.
package me.jessyan.autosize;

import android.app.Application;

public final class AutoSize {
    private static Application application;

    private AutoSize() {
    }

    public static synchronized void checkAndInit(Application app) {
        if (application == null) {
            application = app;
        }
    }
}
