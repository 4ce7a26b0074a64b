// Stand-in for AndroidAutoSize's AutoSize (screen-density adaptation library, not served): this
// stand-in does no density scaling, so checkAndInit has nothing to set up.
package me.jessyan.autosize;

import android.app.Application;

public final class AutoSize {
    private AutoSize() {
    }

    /**
     * This body is empty, while the library's version sets up AutoSizeConfig from the manifest and
     * registers activity lifecycle callbacks.
     */
    public static void checkAndInit(Application app) {
    }
}
