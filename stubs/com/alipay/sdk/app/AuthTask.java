// Stand-in for the Alipay SDK's sign-in (com.alipay.sdk.app; the real one, on Maven Central, needs
// the Alipay app or its web page). The Alipay user always agrees: authV2 answers resultStatus 9000
// with an auth code fixed for the auth info, so the same Alipay user signs in each time.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    public AuthTask(Activity activity) {
    }

    /**
     * Returns at once and ignores isShowLoading; the SDK's authV2 blocks until Alipay answers.
     */
    public synchronized Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code=alicode-" + Integer.toHexString(String.valueOf(authInfo).hashCode()));
        result.put("memo", "");
        return result;
    }
}
