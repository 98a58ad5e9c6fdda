/* Stand-in for the old WeChat SDK (not served): receives requests from and responses to WeChat. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
