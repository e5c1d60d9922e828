// Stand-in for ShareSDK (MobTech's social share SDK): plain stand-in, no network. initSDK only
// keeps the application context.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
