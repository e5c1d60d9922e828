// Stand-in for ShareSDK (MobTech's social share SDK): the QZone platform, known by its NAME.
package cn.sharesdk.tencent.qzone;

public class QZone {

    public static final String NAME = "QZone";
}
