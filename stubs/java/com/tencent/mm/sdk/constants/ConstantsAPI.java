// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, WeChat open API for login and share): the
// types a response reports through BaseResp.getType().
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    int COMMAND_SENDAUTH = 1;
    int COMMAND_SENDMESSAGE_TO_WX = 2;
}
