/*
 * Stand-in for the old WeChat SDK (not served; there is no WeChat app here). registerApp keeps the
 * id; handleIntent reads the request or response that WeChat would put in the intent's extras
 * ("wx_type", "wx_errcode", "wx_description", "wx_ext_info",
 * "wx_file_path") and hands it to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public class IWXAPI {
    private String appId;

    IWXAPI(String appId) {
        this.appId = appId;
    }

    public boolean registerApp(String appId) {
        this.appId = appId;
        return appId != null;
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra("wx_type")) {
            return false;
        }
        final int type = intent.getIntExtra("wx_type", 0);
        if (intent.hasExtra("wx_errcode")) {
            BaseResp resp = new BaseResp() {
            };
            resp.errCode = intent.getIntExtra("wx_errcode", 0);
            handler.onResp(resp);
        } else if (type == 4) {
            ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
            WXAppExtendObject object = new WXAppExtendObject();
            object.extInfo = intent.getStringExtra("wx_ext_info");
            object.filePath = intent.getStringExtra("wx_file_path");
            req.message = new WXMediaMessage();
            req.message.description = intent.getStringExtra("wx_description");
            req.message.mediaObject = object;
            handler.onReq(req);
        } else {
            handler.onReq(new BaseReq() {
                @Override
                public int getType() {
                    return type;
                }
            });
        }
        return true;
    }
}
