/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi, not served; there is no WeChat app
 * here): makes the API object that registers the app and hands incoming intents on.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI(appId);
    }
}
