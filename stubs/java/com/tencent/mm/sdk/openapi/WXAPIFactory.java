// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, WeChat open API for login and share): plain
// stand-in for a device without WeChat. The api keeps the registered app id; registerApp answers
// true, isWXAppInstalled false, sendReq false (nothing is sent) and handleIntent false (no intent
// carries a WeChat message).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new NoWeChatApi(appId);
    }

    private static class NoWeChatApi implements IWXAPI {

        private String appId;

        NoWeChatApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            return false;
        }
    }
}
