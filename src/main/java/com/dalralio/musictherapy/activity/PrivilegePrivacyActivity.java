/*
 * Shows the terms and privacy screen with the app version and four text buttons that share one
 * click listener. Two buttons open web pages with a title through ActivityJumpManager. Agreeing
 * opens the introduction screen and finishes this one. Declining only shows a warning and stays
 * here.
 */
package com.dalralio.musictherapy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.R;
import com.vondear.rxtool.RxAppTool;
import com.vondear.rxtool.view.RxToast;

public class PrivilegePrivacyActivity extends BaseActivity {
    private TextView tv_shiyongzhengce, tv_yinsizhengce, tv_version, textview_tongyi, textview_butongyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privilegeprivacy);
        findview();
    }

    private void findview() {
        tv_shiyongzhengce = (TextView) findViewById(R.id.tv_shiyongzhengce);
        tv_yinsizhengce = (TextView) findViewById(R.id.tv_yinsizhengce);
        tv_version = (TextView) findViewById(R.id.tv_version);
        textview_tongyi = (TextView) findViewById(R.id.textview_tongyi);
        textview_butongyi = (TextView) findViewById(R.id.textview_butongyi);

        // The version name is joined to the label with a tab.
        tv_version.setText("音乐治疗师" + "	" + RxAppTool.getAppVersionName(this));

        tv_shiyongzhengce.setOnClickListener(viewOnClickListener);
        tv_yinsizhengce.setOnClickListener(viewOnClickListener);
        textview_tongyi.setOnClickListener(viewOnClickListener);
        textview_butongyi.setOnClickListener(viewOnClickListener);
    }

    /**
     * Picks the action by the id of the clicked view.
     */
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_shiyongzhengce) {
                ActivityJumpManager.toMyWebActivity(PrivilegePrivacyActivity.this, "http://policy.example/h5/article/read?articleId=fuwu", "用户协议",0);
            } else if (v.getId() == R.id.tv_yinsizhengce) {
                ActivityJumpManager.toMyWebActivity(PrivilegePrivacyActivity.this, "http://policy.example/h5/article/read?articleId=yinshi", "隐私政策",0);
            } else if (v.getId() == R.id.textview_tongyi) {

                ActivityJumpManager.toIntroduceActivity(PrivilegePrivacyActivity.this);
                // Finishing after the jump takes this screen off the back stack.
                PrivilegePrivacyActivity.this.finish();

            } else if (v.getId() == R.id.textview_butongyi) {
                // Declining keeps the screen open; agreeing is the only way on.
                RxToast.warning(PrivilegePrivacyActivity.this, "拒绝将无法使用程序!", Toast.LENGTH_SHORT, true).show();
            }
        }
    };
}
