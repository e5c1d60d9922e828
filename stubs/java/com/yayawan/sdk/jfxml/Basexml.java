// Stand-in for the yayawan SDK (a game-SDK UI kit that builds its views in code): the shared
// holders of the current context and activity the code-built views are made on.
package com.yayawan.sdk.jfxml;

import android.app.Activity;
import android.content.Context;

public class Basexml {

    public static Context mContext;
    public static Activity mActivity;
}
