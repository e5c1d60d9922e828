// Stand-in for ShareSDK (MobTech's social share SDK): the QQ platform, known by its NAME.
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
