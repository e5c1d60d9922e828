/*
 * Shows the signed-in user's invite code as text and as a QR code of a registration link carrying
 * that code. onCreate calls initview to bind the top bar, back arrow and views, then passes the
 * invite code to setQrImage. With no user, or an empty code, the image is hidden and a toast is
 * shown instead. The back arrow closes the screen through finishActivity.
 */
package com.dalralio.musictherapy.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralio.musictherapy.AppConst;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.model.UserInfo;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.DimensionCode;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.widget.TopBarView;

public class LookCodeActivity extends BaseActivity implements View.OnClickListener {
    private TopBarView top_view;
    private ImageView iv_top_left;
    private TextView tv_code;
    private ImageView imageView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lookcode_activity);
        initview();
        UserInfo user = MyApplication.getInstance().getUserInfo();
        if (user != null) {
            String invitecode = user.getInvitecode();
            setQrImage(invitecode);
        } else {
            imageView2.setVisibility(View.GONE);
            AppUtils.ShowToast(this, getString(R.string.no_qrNuam));
        }

    }

    private void initview() {
        top_view = (TopBarView) findViewById(R.id.top_view);
        top_view.setTitle(getString(R.string.top_lookcode));
        tv_code = (TextView) findViewById(R.id.tv_code);
        iv_top_left = top_view.getIv_left();
        iv_top_left.setImageResource(R.drawable.back);
        iv_top_left.setVisibility(View.VISIBLE);
        iv_top_left.setOnClickListener(this);
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        UserInfo user = MyApplication.getInstance().getUserInfo();
        if (user != null) {
            tv_code.setText(user.getInvitecode());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == iv_top_left.getId()) {
            finishActivity();
        }
    }

    /**
     * Builds the QR bitmap from the registration link plus the code, sized to half of the reduced
     * screen width.
     */
    private void setQrImage(String qrNum) {
        if (StringUtils.isNull(qrNum)) {
            imageView2.setVisibility(View.GONE);
            AppUtils.ShowToast(this, getString(R.string.no_qrNuam));
        } else {
            String link = "http://www.app.example/api/static/reg.html?invitation_code=" + qrNum;
            AppUtils.printLog_d("SetRQ", "link:" + link);
            // Screen width minus four times AppUtils.dip2px of 20, then halved: if dip2px returns
            // 60 on a 1080 px screen, (1080 − 240) × 0.5 gives a 420 px square.
            int theW = AppConst.getScreenWidth(this) - AppUtils.dip2px(this, 20.0F) * 4;
            int wh = (int) (theW * 0.5);
            // These static fields are set right before createImage and keep this value afterwards.
            DimensionCode.QR_WIDTH = wh;
            DimensionCode.QR_HEIGHT = wh;
            Bitmap qrBitmap = DimensionCode.createImage(link);
            imageView2.setImageBitmap(qrBitmap);
        }
    }
}
