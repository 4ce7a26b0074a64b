// Stand-in for ARouter's TextUtils (helper of the ARouter routing library): null/empty check for
// character sequences.
package com.alibaba.android.arouter.utils;

public class TextUtils {
    private TextUtils() {
    }

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }
}
