// Stand-in for AndroidAutoSize's AutoSizeCompat (screen-density adaptation library): this
// stand-in does no density scaling, so the given Resources keep their density as is.
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeCompat {
    private AutoSizeCompat() {
    }

    /**
     * The library's version rewrites the DisplayMetrics density, densityDpi and scaledDensity to
     * fit the design width.
     */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        // no density conversion: the Resources' DisplayMetrics are left unchanged
    }
}
