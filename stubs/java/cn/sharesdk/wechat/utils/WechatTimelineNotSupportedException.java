// Stand-in for ShareSDK (MobTech's social share SDK): reported to onError when the installed
// WeChat cannot share to Moments (never the case here: there is no WeChat at all).
package cn.sharesdk.wechat.utils;

public class WechatTimelineNotSupportedException extends Exception {

    public WechatTimelineNotSupportedException() {
        super("WeChat timeline is not supported");
    }
}
