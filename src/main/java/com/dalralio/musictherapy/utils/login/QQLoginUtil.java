package com.dalralio.musictherapy.utils.login;

import android.content.Context;
import android.os.Handler;

/**
 * 
*qq登陆
 */
public class QQLoginUtil {

    private Context context;
    private Handler mHandler;
    private String TAG = "QQLoginUtil";

    /*qq登录请求码*/
    public static final int WHAT_Success = 1001;
    /**
     * Together with WHAT_Success, these match the WXLoginUtil codes, so a Handler serving both
     * logins cannot tell them apart by what alone.
     */
    public static final int WHAT_Fail = 1002;
    public static final int WHAT_GetUserInfo_Success = 1003;
    public static final int WHAT_GetUserInfo_Fail = 1004; 
    
    private final String QQ_AppID = "YOUR_QQ_APP_ID";//QQ appId

    
    public QQLoginUtil(Context context,Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    // QQ's SDK is not in this build (QQ is not installed): the authorisation fails.
    public void qqLogin() {
        mHandler.sendEmptyMessage(WHAT_Fail);
    }
    
    public void getqqUserInfo(){
    }
	


}
