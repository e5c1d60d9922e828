package com.dalralio.musictherapy.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.dalralio.musictherapy.utils.login.WXLoginUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;

/**
 * 微信回调界面: WeChat opens it with the answer to a login (SendAuth) or a share. isShare tells
 * which one was asked for (ShareUtil sets it true, WXLoginUtil false); scene is where a share went
 * (true 朋友圈, false 好友). A login's auth code goes on to WXLoginUtil.requestAccessToken, which
 * broadcasts the outcome; a refused or cancelled login is broadcast as a failure.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static boolean isShare = false;
    public static boolean scene = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent that carries no WeChat message has nothing to answer.
        if (!WXLoginUtil.getInstance(getApplicationContext()).getApi().handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!WXLoginUtil.getInstance(getApplicationContext()).getApi().handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (isShare) {
            String where = scene ? "朋友圈" : "微信好友";
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                RxToast.success(getApplicationContext(), "分享到" + where + "成功", Toast.LENGTH_SHORT, true).show();
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                RxToast.warning(getApplicationContext(), "取消分享", Toast.LENGTH_SHORT, true).show();
            } else {
                RxToast.error(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT, true).show();
            }
        } else {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
                // The progress shown by wxLogin stays up until the token reply.
                WXLoginUtil.getInstance(getApplicationContext()).requestAccessToken(((SendAuth.Resp) resp).code);
            } else {
                Constants.dismissProgress();
                WXLoginUtil.getInstance(getApplicationContext()).toReturnResult(WXLoginUtil.WHAT_Fail);
            }
        }
        finish();
    }
}
