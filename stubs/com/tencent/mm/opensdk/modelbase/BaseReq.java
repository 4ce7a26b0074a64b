// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk; the real one, on Maven Central, hands
// requests to the WeChat app, which is not on this device): see openapi/WXAPIFactory.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
