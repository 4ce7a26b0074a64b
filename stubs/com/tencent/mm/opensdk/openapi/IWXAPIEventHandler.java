// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk; the real one, on Maven Central, hands
// requests to the WeChat app, which is not on this device): see openapi/WXAPIFactory.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
