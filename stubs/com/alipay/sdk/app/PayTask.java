// Stand-in for the Alipay SDK's pay (com.alipay.sdk.app; the real one, on Maven Central, needs the
// Alipay app or its web page). It answers unpaid (resultStatus 6001, cancelled); only a test's own
// setPaid(true) makes it answer 9000.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** For tests only: whether Alipay answers paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /**
     * Ignores orderInfo and returns at once; the SDK's payV2 blocks until the payment ends.
     */
    public synchronized Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "" : "用户取消");
        return result;
    }
}
