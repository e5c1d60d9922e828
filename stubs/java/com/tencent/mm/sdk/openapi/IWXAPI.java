// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, WeChat open API for login and share): plain
// stand-in for a device without WeChat: registerApp succeeds, isWXAppInstalled is false, sendReq
// sends nothing (false) and handleIntent finds no WeChat message in any intent (false).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
