// Stand-in for ShareSDK (MobTech's social share SDK): the WechatMoments platform, known by its NAME.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
