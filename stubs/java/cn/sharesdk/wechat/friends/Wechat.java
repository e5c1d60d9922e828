// Stand-in for ShareSDK (MobTech's social share SDK): the Wechat platform, known by its NAME.
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
