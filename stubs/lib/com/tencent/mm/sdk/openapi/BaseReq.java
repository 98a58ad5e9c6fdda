/* Stand-in for the old WeChat SDK (not served): a request from WeChat; 3 asks for a message, 4 shows one. */
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public abstract int getType();
}
