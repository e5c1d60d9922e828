// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, WeChat open API for login and share): a
// shared message: title, description, thumbnail bytes and the shared object (a web page).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
