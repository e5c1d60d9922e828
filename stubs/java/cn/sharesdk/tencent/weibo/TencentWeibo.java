// Stand-in for ShareSDK (MobTech's social share SDK): the TencentWeibo platform, known by its NAME.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {

    public static final String NAME = "TencentWeibo";
}
