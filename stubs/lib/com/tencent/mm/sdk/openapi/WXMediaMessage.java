/* Stand-in for the old WeChat SDK (not served): a message with its media object. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public String description;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
