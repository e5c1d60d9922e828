// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, WeChat open API for login and share): the
// receiver of WeChat's requests and responses (WXEntryActivity). Nothing calls it here: there is
// no WeChat to answer.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
