package com.sz.sleep;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        /** Notification icon. */
        public static final int icon = 2131492864;
    }
}
