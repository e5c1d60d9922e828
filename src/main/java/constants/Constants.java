/*
 * Central constants and helpers for the app: server URLs and endpoint paths, preference keys, and
 * typed get/set wrappers that read and write those keys through RxSPTool, plus one shared loading
 * dialog. The base URLs are built once, when the class is first loaded, from the
 * musictherapy.server system property or a built-in default. The key/value helpers all go through
 * the same RxSPTool store, so the custom-map helpers can overwrite a named key by using the same
 * string. showProgress and dismissProgress share two static fields, so only one loading dialog
 * exists at a time and each new show replaces the previous one.
 */
package constants;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.LocalDisplay;
import com.vondear.rxtool.RxSPTool;

import java.util.Map;

public class Constants {
    
    
    public static final int MAX_SINGLE_PLAY_TIMES = 20;
    public static final String dnowLink = "http://www.therapy-app.example/appapi/static/downloadApp.html";
    public static final String yuzhuceLink = "http://www.therapy-app.example/appapi/static/reg.html?invitation_code=";
     /**
      * Static initializers run once at class load, so host() is read a single time; setting the
      * system property after this class loads does not change these URLs. With the property set to
      * S, BASE_URL is S + "/api" and BASE_URL_H5 is S + "/h5/qnr/list".
      */
     public static final String BASE_URL = host("https://new.therapy-app.example") + "/api";
    public static final String BASE_URL_H5 = host("https://new.therapy-app.example") + "/h5/qnr/list";
    /**
     * Ends in "articleId=" so an article id can be appended directly as the query value.
     */
    public static final String BASE_URL_H5_READ = host("https://new.therapy-app.example") + "/h5/article/read?articleId=";
    /**
     * Resolved at class load from the external storage directory, so it reflects the storage state
     * at that moment.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().toString();
    public static final String appDirName = "MusicTherapyProject";


    //path
    public static final String MUSIC_LIST = "/music/list";                          //获取音乐列表
    public static final String VIP_CHILDREN = "/vip/children";                      //获取儿童信息
    public static final String VIP_EDIT_INFO = "/vip/edit_info";                    //编辑儿童信息
    public static final String VIP_REG = "/vip/reg";                                //注册
    public static final String VIP_LOGIN = "/vip/login";                            //登录
    public static final String VIP_FORGET = "/vip/forget";                          //忘记密码
    public static final String VIP_INFO = "/vip/info";
    public static final String VIP_DOCTOR_LIST = "/vip/doctor_list";                //获取所有医生信息
    public static final String VIP_BIND_DOCTOR = "/vip/bind_doctor";                //绑定医生
    public static final String ETC_SEND_SMS = "/etc/send_sms";                      //忘记密码或新号注册获取短信
    public static final String ETC_CHECK_SMS = "/etc/check_sms";                    //验证短信验证码
    public static final String CATEGORY_LIST = "/category/list";                    //获取分类
    public static final String PLAYLOG_LIST = "/playLog/list";                      //获取播放列表
    public static final String PLAYLOG_UPDATE = "/playLog/update";                  //update
    public static final String TESTLOG_LIST = "/testLog/list";                      //获取评估列表
    public static final String TESTLOG_ADD = "/testLog/add";  
    public static final String ARTICLE_LIST = "/article/list";                      //获取所有科普文章
    public static final String ARTICLE_READ = "/article/read";                      //阅读某篇科普文章
    public static final String GOODS_LIST = "/goods/list";                          //获取所有商品
    public static final String GOODS_PAYTYPE_LIST = "/goods/payType_list";          //获取支付方式
    public static final String BILL_LIST = "/bill/list";                            //获取订单列表
    public static final String BILL_INFO = "/bill/info";                            //获取订单详情
    public static final String BILL_CREATE = "/bill/create";                        //生成订单

    public static final String BILL_CREATE_DAIFU = "/bill/createDaifu";            //生成订单

    public static final String BILL_STATUS = "/bill/status";                        //更新订单状态
    public static final String VIP_MY_DOCTOR = "/vip/my_doctor";                    //我的医生

    // sp
    public static final String SPU_LASTUSERUID  = "SPU_LASTUSERUID";               //上次登录的用户UID
    public static final String SPU_PHONE        = "SPU_PHONE";                // 手机号
    public static final String SPU_PASSWORD     = "SPU_PASSWORD";               // 密码
    public static final String SPU_VIP_ID       = "SPU_VIP_ID";                   // VipID
    public static final String SPU_VIP_TOKEN    = "SPU_VIP_TOKEN";                // VipToken
    public static final String SPU_VOICE        = "SPU_VOICE";                      // 音量
    public static final String SPU_ALREADY_PLAY_TIME = "SPU_ALREADY_PLAY_TIME";     // 已经播放的时间
    public static final String SPU_LAST_PLAY_MUSIC = "SPU_LAST_PLAY_MUSIC";          // 上次播放的音乐
    public static final String SPU_NOT_FIRST = "SPU_NOT_FIRST";                      // 否是首次
    public static final String SPU_PLAY_MODE = "SPU_PLAY_MODE";                      // 播放模式（单曲True/列表false)


    /** Scheme and host of the server: the system property musictherapy.server when set, else dflt. */
    public static String host(String dflt) {
        // A missing or empty property both fall back to dflt, so an empty value cannot produce a
        // host-less URL like "/api".
        String server = System.getProperty("musictherapy.server");
        return server == null || server.isEmpty() ? dflt : server;
    }

    public static String GET_SPU_LASTUSERUID(Context context) {
        return RxSPTool.getString(context,Constants.SPU_LASTUSERUID);
    }
    public static void  SET_SPU_LASTUSERUID(Context context, String uid) {
        RxSPTool.putString(context,SPU_LASTUSERUID,uid);
    }

    public static String GET_SPU_PHONE(Context context) {
        return RxSPTool.getString(context,Constants.SPU_PHONE);
    }
    public static void  SET_SPU_PHONE(Context context, String phone) {
        RxSPTool.putString(context,SPU_PHONE,phone);
    }
    public static String GET_SPU_PASSWORD(Context context) {
        return RxSPTool.getString(context,SPU_PASSWORD);
    }
    public static void  SET_SPU_PASSWORD(Context context, String password) {
        RxSPTool.putString(context,SPU_PASSWORD,password);
    }
    public static String GET_SPU_VIPID(Context context) {
        return RxSPTool.getString(context,SPU_VIP_ID);
    }
    public static void  SET_SPU_VIPID(Context context, String vipID) {
        RxSPTool.putString(context,SPU_VIP_ID,vipID);
    }
    public static String GET_SPU_VIPTOKEN(Context context) {
        return RxSPTool.getString(context,SPU_VIP_TOKEN);
    }
    public static void  SET_SPU_VIPTOKEN(Context context, String vipToken) {
        RxSPTool.putString(context,SPU_VIP_TOKEN,vipToken);
    }
    /**
     * Volume is kept as a String, so callers must parse and format the number themselves.
     */
    public static String GET_SPU_VOICE(Context context) {
        return RxSPTool.getString(context,SPU_VOICE);
    }
    public static void  SET_SPU_VOICE(Context context, String voice) {
        RxSPTool.putString(context,SPU_VOICE,voice);
    }
    /**
     * Play time is also stored as a String; any arithmetic happens in the caller.
     */
    public static String GET_SPU_ALREADY_PLAY_TIME(Context context) {
        return RxSPTool.getString(context,SPU_ALREADY_PLAY_TIME);
    }
    public static void  SET_SPU_ALREADY_PLAY_TIME(Context context, String time) {
        RxSPTool.putString(context,SPU_ALREADY_PLAY_TIME,time);
    }

    public static String GET_SPU_LAST_PLAY_MUSIC(Context context) {
        return RxSPTool.getString(context,SPU_LAST_PLAY_MUSIC);
    }
    public static void  SET_SPU_LAST_PLAY_MUSIC(Context context, String musicInfo) {
        RxSPTool.putString(context,SPU_LAST_PLAY_MUSIC,musicInfo);
    }

    /**
     * Reads the SPU_NOT_FIRST flag; a stored true means the app has already been run before.
     */
    public static boolean IS_SPU_NOT_FIRST(Context context) {
        return RxSPTool.getBoolean(context,SPU_NOT_FIRST);
    }
    /**
     * The parameter is named first but is written unchanged under SPU_NOT_FIRST, so passing true
     * records "not first".
     */
    public static void  SET_SPU_NOT_FIRST(Context context, boolean first) {
        RxSPTool.putBoolean(context,SPU_NOT_FIRST,first);
    }

    public static boolean IS_SPU_PLAY_MODE(Context context) {
        return RxSPTool.getBoolean(context,SPU_PLAY_MODE);
    }
    public static void  SET_SPU_PLAY_MODE(Context context, boolean singleMode) {
        RxSPTool.putBoolean(context,SPU_PLAY_MODE,singleMode);
    }

    /**
     * Writes each entry as its own put in the same store as the named keys, so a map key such as
     * "SPU_PHONE" overwrites that setting; a null map throws NullPointerException from keySet().
     */
    public static void ADD_CUSTOM_MAP(Context context, Map<String,String> map) {
        for (String key : map.keySet()) {
            RxSPTool.putString(context,key,map.get(key));
        }
    }
    /**
     * Free-form key access over the same store; the same key collisions as ADD_CUSTOM_MAP apply.
     */
    public static void SET_CUSTOM_VALUE(Context context, String key, String value) {
        RxSPTool.putString(context,key,value);
    }
    public static String GET_CUSTOM_VALUE(Context context, String key) {
        return RxSPTool.getString(context,key);
    }

    /**
     * Shared across all callers; it holds a reference to the Context it was built with until the
     * next showProgress replaces it.
     */
    private static Dialog Loadingdialog;
    private static TextView loadingTitle;
    public static void showProgress(Context context,String strMsg) {

        // Closes any dialog still showing before the field is reassigned, otherwise the old one
        // would stay on screen with no reference left to dismiss it.
        dismissProgress();

        try {
            View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
            loadingTitle = (TextView) v.findViewById(R.id.tv_loading);
            Loadingdialog = new Dialog(context, R.style.loading_dialog);
            // Not cancelable blocks both outside touches and the default back-key cancel; the key
            // listener below restores back-key dismissal only.
            Loadingdialog.setCancelable(false);
            // The content view is a square, each side being 120 passed through
            // LocalDisplay.dip2px.
            Loadingdialog.setContentView(v, new LinearLayout.LayoutParams(LocalDisplay.dip2px(context,120), LocalDisplay.dip2px(context,120)));
            Loadingdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts on ACTION_DOWN only and returns true to consume it; every other key or
                    // action returns false and falls through to default handling.
                    if(keyCode ==KeyEvent.KEYCODE_BACK && event.getAction() ==KeyEvent.ACTION_DOWN){
                        Loadingdialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            // A null or empty message leaves whatever text the loading_dialog layout already sets
            // in tv_loading.
            if (strMsg != null && !strMsg.equals("") && loadingTitle != null) {
                loadingTitle.setText(strMsg);
            }
            if(!Loadingdialog.isShowing())
                Loadingdialog.show();
        } catch (WindowManager.BadTokenException e) {
            Loadingdialog = null;
        }
    }
    /**
     * 关闭进度
     */
    public static void dismissProgress() {
        try {
            // The isShowing check makes repeated calls harmless, and a null field (nothing shown
            // yet, or a failed show) is skipped.
            if (Loadingdialog != null && Loadingdialog.isShowing()) {
                Loadingdialog.dismiss();
            }
        } catch (Exception e) {
        }
    }
}
