// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, WeChat open API for login and share): a
// response from WeChat: its error code (ErrCode) and its type (ConstantsAPI.COMMAND_*).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    public abstract int getType();
}
