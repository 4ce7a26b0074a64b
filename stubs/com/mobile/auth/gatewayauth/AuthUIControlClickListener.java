// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth, vendor AAR not on Maven):
// the listener for taps on the auth page, given an event code and a JSON payload.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
