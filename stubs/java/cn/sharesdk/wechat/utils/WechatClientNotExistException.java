// Stand-in for ShareSDK (MobTech's social share SDK): reported to onError when a WeChat share
// finds no WeChat app on the device.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {

    public WechatClientNotExistException() {
        super("WeChat client is not installed");
    }
}
