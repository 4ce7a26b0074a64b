// Stand-in for the Alipay SDK (com.alipay.sdk.app; the real one, on Maven Central, talks to the
// Alipay app or its web page): registering the app id only records it.
package com.alipay.sdk.app;

import android.content.Context;

public class AlipayApi {
    static String appId;

    public static void registerApp(Context context, String appId) {
        AlipayApi.appId = appId;
    }
}
