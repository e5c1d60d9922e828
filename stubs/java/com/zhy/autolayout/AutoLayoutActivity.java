// Stand-in for autolayout (com.zhy.autolayout, screen-size scaling of layouts written in design px):
// the base Activity. The layouts here are written in dp, so it is a plain Activity.
package com.zhy.autolayout;

import android.app.Activity;

public class AutoLayoutActivity extends Activity {
}
