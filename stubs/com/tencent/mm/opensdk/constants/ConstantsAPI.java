// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk; the real one, on Maven Central, hands
// requests to the WeChat app, which is not on this device): see openapi/WXAPIFactory.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_PAY_BY_WX = 5;
    public static final String ACTION_REFRESH_WXAPP = "com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP";

    private ConstantsAPI() {
    }
}
