// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, WeChat open API for login and share): a
// shared web page, known by its url.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

    public String webpageUrl;
}
