/*
 * Shows the about screen: a titled top bar with a back arrow, the app version, and two links. One
 * shared click listener finishes the screen for the arrow, and for the service agreement or the
 * privacy policy opens the in-app web page at the H5 base URL plus a fixed suffix.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.RxAppTool;

import constants.Constants;

public class AboutUs extends BaseActivity {

    private ImageView iv_top_left;
    private TopBarView top_bar;//标题
    private TextView tv_shiyongzhengce;
    private TextView tv_yinsizhengce;
    private TextView tv_version;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_us);
        findview();
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; the back arrow
     * comes from the top bar rather than from findViewById.
     */
    private void findview() {
        top_bar = (TopBarView) findViewById(R.id.top_bar);
        top_bar.setTitle(getString(R.string.about_us));
        iv_top_left = top_bar.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);

        tv_shiyongzhengce = (TextView) findViewById(R.id.tv_shiyongzhengce);
        tv_yinsizhengce = (TextView) findViewById(R.id.tv_yinsizhengce);
        tv_version = (TextView) findViewById(R.id.tv_version);
        // The version text is the app name, a tab, and the installed version name read through
        // RxAppTool.
        tv_version.setText("音乐治疗师" + "\t" + RxAppTool.getAppVersionName(this));
        iv_top_left.setOnClickListener(viewOnClickListener);
        tv_shiyongzhengce.setOnClickListener(viewOnClickListener);
        tv_yinsizhengce.setOnClickListener(viewOnClickListener);
    }

    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The arrow is matched by the id of the top bar's left image and the two links by
            // their layout ids; clicks on any other view do nothing.
            if (v.getId() == top_bar.getIv_left().getId()) {
                finishActivity();//返回
            } else if (v.getId() == R.id.tv_shiyongzhengce) {//用户使用协议
                ActivityJumpManager.toMyWebActivity(AboutUs.this,
                        Constants.BASE_URL_H5_READ + "fuwu",
                        "用户协议", 0);
            } else if (v.getId() == R.id.tv_yinsizhengce) {//隐私政策
                ActivityJumpManager.toMyWebActivity(AboutUs.this,
                        Constants.BASE_URL_H5_READ + "yinshi",
                        "隐私政策", 0);
            }
        }
    };


}
