// Stand-in for ShareSDK (MobTech's social share SDK): the SinaWeibo platform, known by its NAME.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

    public static final String NAME = "SinaWeibo";
}
