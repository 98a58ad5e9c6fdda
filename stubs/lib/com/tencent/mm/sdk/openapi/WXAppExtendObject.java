/* Stand-in for the old WeChat SDK (not served): app-defined data carried by a message. */
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
