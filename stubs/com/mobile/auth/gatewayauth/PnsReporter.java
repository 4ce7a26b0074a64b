// Stand-in for the Aliyun number-auth SDK (com.mobile.auth.gatewayauth, vendor AAR not on Maven):
// the SDK's logging switch; the stand-in logs nothing either way.
package com.mobile.auth.gatewayauth;

public class PnsReporter {
    private boolean loggerEnable = true;

    public boolean getLoggerEnable() {
        return loggerEnable;
    }

    public void setLoggerEnable(boolean enable) {
        loggerEnable = enable;
    }
}
