// Stand-in for ShareSDK (MobTech's social share SDK): a share platform, known by its name
// (e.g. QQ.NAME). Plain stand-in: it only carries the name.
package cn.sharesdk.framework;

public class Platform {

    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
