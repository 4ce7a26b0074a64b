// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth, vendor AAR not on Maven):
// the listener that hears whether the auth page was made ready ahead of getLoginToken.
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
