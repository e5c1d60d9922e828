/*
 * Application class that, in the app's main process only, sets up the HTTP and database library,
 * the image loader, crash reporting, the X5 web core and the network listener, and then binds the
 * music and download services. It holds shared state reached through the static getInstance: the
 * VIP session from RequestVipLogin and RequestVipInfo, the old-style UserInfo login, and the
 * DaoConfig used by saveMusicVoEntityToDB. getVipId and getToken read the VIP session first and
 * fall back to values saved in preferences at login. Services bind asynchronously, so
 * getplayService and getLoadService can return null until their connections fire.
 */
package com.dalralio.musictherapy;

import Bean.MusicVo_Entity;
import Bean.VipVo_Entity;
import Bean.VipVo_Entity_Result;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.musictherapy.activity.BaseActivity;
import com.dalralio.musictherapy.model.MessagelistModel;
import com.dalralio.musictherapy.model.UserInfo;
import com.dalralio.musictherapy.push.DeviceUuidFactory;
import com.dalralio.musictherapy.service.MusicService;
import com.dalralio.musictherapy.service.MyDownloadServive;
import com.dalralio.musictherapy.utils.LocalDisplay;
import com.dalralio.musictherapy.utils.NetworkStatusManager;
import com.dalralio.musictherapy.utils.SharedPreferencesUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.Bugly;
import com.tencent.smtt.sdk.QbSdk;
import com.vondear.rxtool.RxAppTool;
import com.vondear.rxtool.RxDeviceTool;
import com.vondear.rxtool.RxTool;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;

import eventbus.MainEvent_ExitApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyApplication extends MultiDexApplication {
    /**
     * Set in onCreate only after the main-process check passes, so getInstance returns null in any
     * other process and before onCreate.
     */
    private static MyApplication instance;
 
    /**
     * VIP session from the last successful RequestVipLogin or RequestVipInfo; null until then, and
     * RequestVipInfo does nothing while it is null.
     */
    private VipVo_Entity vipVo_entity=null;

    // Old-session state (the *.php API): the signed-in user and whether someone is signed in.
    private UserInfo userInfo=new UserInfo();
    private boolean isLogin=false;

    /**
     * Notification list kept between visits of MessageActivity; null until loaded.
     */
    public static List<MessagelistModel> allMessage;


    /**
     * Built in onCreate and passed to x.getDb on each save; it stays null in non-main processes,
     * where onCreate returns early.
     */
    private DbManager.DaoConfig daoConfig = null;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
 
        // Loads the secondary dex files before onCreate runs and before any class that lives in
        // them is touched.
        MultiDex.install(this);
    }



    @Override
    public void onCreate() {
        super.onCreate();

        // Every process of the app runs onCreate; only the main process goes on, so SDK setup and
        // service binding are not repeated in other processes.
        if(neetInit()==false) return;

        // xUtils is initialised first because x.http(), x.task() and x.getDb(), used below and in
        // the request methods, depend on it.
        x.Ext.init(this);
        LocalDisplay.init(this);
        // Universal-Image-Loader must be set up before any displayImage call.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        //数据库配置
        daoConfig = new DbManager.DaoConfig()
                .setDbName("test.db")
                .setDbVersion(2)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    // Write-ahead logging lets reads run while a write is in progress, as when
                    // saveMusicVoEntityToDB writes on a background task.
                    @Override
                    public void onDbOpened(DbManager db) {
                        //开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });
        RxTool.init(this);

        // 初始化bugly组件
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        // The callback only logs whether the X5 core loaded.
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5内核初始化完成的回调，为true表示x5内核加载成功
                Log.d("app", " onViewInitFinished is " + arg0);
            }

            @Override
            public void onCoreInitFinished() {
            }
        };
        // x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);



        instance = this;

        //mMusicService
        BindPlayServer();
        //mDownloadService
        BindLoadServer();

        //network
        NetworkStatusManager.init(this);
        if(NetworkStatusManager.getInstance()!=null) {
            // Listening starts once here and is stopped in onTerminate.
            NetworkStatusManager.getInstance().startListening(this);
        }
    }

    public DbManager.DaoConfig getDaoConfig(){
        return daoConfig;
    }



    /**
     * 获取用户信息；
     * @return
     */
    public VipVo_Entity getVipVo_entity() {
        return vipVo_entity;
    }

    /**
     * 音乐数据存入数据库 ；
     * @param obj
     */
    public void saveMusicVoEntityToDB(MusicVo_Entity obj){
        // Null entities are ignored; otherwise insertDate is stamped on the caller's thread before
        // the write is handed to a background task.
        if(obj==null){
            return;
        }

        obj.setInsertDate(System.currentTimeMillis());

        x.task().run(new Runnable() {
            @Override
            public void run() {
                DbManager db = null;
                try {
                    // If the database cannot be opened, the task ends and nothing is saved.
                    db = x.getDb(daoConfig);
                } catch (DbException e) {
                    e.printStackTrace();
                    return;
                }

                //1、插入1条数据
                long time1 = System.currentTimeMillis();
                try {
                    // A failed save is only printed; the timed query below still runs.
                    db.save(obj);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                String result = "插入1条数据:" + (System.currentTimeMillis() - time1) + "ms\n";

                //2、查找1条数据
                long time2 = System.currentTimeMillis();
                List<MusicVo_Entity> querys = new ArrayList<>();
                try {
                    // Reads up to 1000 rows, newest insertDate first, timing the query.
                    Selector<MusicVo_Entity> selector = db.selector(MusicVo_Entity.class).orderBy("insertDate",true).limit(1000);
                    querys = selector.findAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                result += "查找1条数据:" + (System.currentTimeMillis() - time2) + "ms\n";

                final String finalResult = result;
                // The timing text, e.g. a line for a 3 ms save and a line for a 5 ms query, is
                // printed through x.task().post rather than from the worker.
                x.task().post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println(finalResult);
                    }
                });
            }
        });
    }



    @Override
    public void onTerminate() {
        super.onTerminate();
        // onTerminate runs only in emulated processes, not on production devices, so listening is
        // not stopped when a real device kills the process.
        if(NetworkStatusManager.getInstance()!=null) {
            NetworkStatusManager.getInstance().stopListening();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }
    /**
     * True only when this process's name equals the package name, the name Android gives the main
     * process; a null name (pid not found) counts as not main.
     */
    private boolean neetInit() {
        // 进程信息
        String cur_progess = getProcessName(this, android.os.Process.myPid());
        // 应用信息
        String as_app_name = RxAppTool.getAppPackageName(getApplicationContext());
        if (cur_progess != null && cur_progess.equals(as_app_name)) { // 主进程
            return true;
        } else {
            return false;
        }
    }
    private String getProcessName(Context cxt, int pid) {
        // The running processes are scanned for this pid.
        // Returns null if the list is null or no entry matches.
        ActivityManager am = (ActivityManager)cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List runningApps = am.getRunningAppProcesses();
        if(runningApps == null) {
            return null;
        } else {
            Iterator iterator = runningApps.iterator();
            ActivityManager.RunningAppProcessInfo procInfo;
            // do-while: fetch the next entry until its pid matches, returning null as soon as the
            // list runs out.
            do {
                if(!iterator.hasNext()) {
                    return null;
                }
                procInfo = (ActivityManager.RunningAppProcessInfo)iterator.next();
            } while(procInfo.pid != pid);

            return procInfo.processName;
        }
    }

    //----------------------------------------------------服务相关 - start----------------------------------------------------
    private MusicService mMusicService;		//播放服务对象；
    /**
     * Returns null while not yet connected: the bind started here completes later, on the main
     * thread, through conn.
     */
    public MusicService getplayService() {
        if (mMusicService == null) {
            BindPlayServer();
        }
        return mMusicService;
    }
    /**
     * 绑定服务；
     */
    public void BindPlayServer(){
        Intent intent = new Intent(this, MusicService.class);

        // From API 26 a background app may not use startService, so the service is started in the
        // foreground; it then has to call startForeground promptly or the system stops it.
        if(Build.VERSION.SDK_INT>=26){
            startForegroundService(intent);
        }else{
            startService(intent);
        }

        // Being both started and bound, the service keeps running after unbinding until
        // stopService is called.
        bindService(intent, conn, BIND_AUTO_CREATE);
    }

    /**
     * 解绑服务；
     */
    public void unBindPlayServer(){
        if(conn!=null){
            // Both calls are needed to end a started-and-bound service; unbindService throws
            // IllegalArgumentException if conn is not currently bound, so call this only after
            // BindPlayServer.
            stopService(new Intent(this,MusicService.class));
            unbindService(conn);
        }
    }

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service's process is lost, not on unbind; the next getplayService
            // call then binds again.
            mMusicService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            //绑定服务的时候用到
            MusicService.MyBinder binder = (MusicService.MyBinder) service;
            mMusicService = binder.getService();
        }
    };

    /**
     * 判断音乐是否正在播放；
     * @return
     */
    public boolean isMusicPlaying(){
        // False while the service is not connected, e.g. right after startup.
        if(mMusicService!=null){
            return mMusicService.GetIsPlayIng();
        }

        return false;
    }

    private MyDownloadServive mDownloadService;	//下载服务对象；
    /**
     * The bound download service. Binding is asynchronous: until it connects this starts a bind
     * and returns null.
     */
    public MyDownloadServive getLoadService() {
        if (mDownloadService == null) {
            BindLoadServer();
        }
        return mDownloadService;
    }
    /**
     * 绑定下载服务；
     */
    public void BindLoadServer(){
        // Bound only (not started): it lives as long as the app stays bound to it.
        bindService(new Intent(this, MyDownloadServive.class), loadConn, BIND_AUTO_CREATE);
    }

    ServiceConnection loadConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mDownloadService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other binder type leaves mDownloadService null.
            if (service instanceof MyDownloadServive.MyBinder) {
                mDownloadService = ((MyDownloadServive.MyBinder) service).getService();
            }
        }
    };
    //----------------------------------------------------服务相关 - end----------------------------------------------------

    //----------------------------------------------------旧版登录信息 - start----------------------------------------------------
    /**
     * 旧版用户信息；never null (a new, empty UserInfo when nobody is signed in).
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo == null ? new UserInfo() : userInfo;
    }

    public boolean getIsLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    /**
     * Marks the user signed in and records how: loginType "1" QQ, "2" WeChat, "3" phone (id and
     * pwd, the account used, are not kept). The type goes on the UserInfo and is kept in
     * SharedPreferencesUtil under autoLoginType (logout sets it to "4").
     */
    public void setIsLogin(String loginType, String id, String pwd) {
        this.isLogin = true;
        userInfo.setLoginType(loginType);
        SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(this);
        spu.add("autoLoginType", loginType);
    }
    //----------------------------------------------------旧版登录信息 - end----------------------------------------------------

    public String getVipId(){
        String vipId="";
        if(vipVo_entity!=null){
            vipId=vipVo_entity.getVipId();
        }

        // Example: after a restart vipVo_entity is null, vipId stays "", and the value saved by
        // SET_SPU_VIPID at the last login is returned.
        if(!StringUtils.isBlank(vipId)){
            return vipId;
        }

        return Constants.GET_SPU_VIPID(getApplicationContext());
    }
    /**
     * Same lookup as getVipId, for the token saved by SET_SPU_VIPTOKEN.
     */
    public String getToken(){
        String token="";
        if(vipVo_entity!=null){
            token=vipVo_entity.getToken();
        }

        if(!StringUtils.isBlank(token)){
            return token;
        }

        return Constants.GET_SPU_VIPTOKEN(getApplicationContext());

    }



    /**
     * 登陆接口；
     * @param mobile
     * @param password
     * @param loginCallBack
     */
    public void RequestVipLogin(final BaseActivity activity,String mobile,String password,final LoginCallBack loginCallBack){
        // Posts the credentials with device details; each outcome ends in loginSuccess or
        // loginFail on loginCallBack, and the activity's progress shows until onFinished.
        String apiUrl=Constants.BASE_URL + Constants.VIP_LOGIN;
        RequestParams params=new RequestParams(apiUrl);
        // The "" + prefix turns each value into text, so a null argument is sent as "null".
        params.addBodyParameter("mobile",""+mobile);
        params.addBodyParameter("password",""+password);
        // 设备及版本信息参数；
        String deviceguid=(new DeviceUuidFactory(this)).getDeviceUuid().toString();
        params.addBodyParameter("device_id",""+deviceguid);
        String device_name=RxDeviceTool.getBuildBrand()+"-"+RxDeviceTool.getBuildBrandModel();
        params.addBodyParameter("device_name",device_name);
        params.addBodyParameter("os_ver",""+RxDeviceTool.getAppVersionName(this));
        params.addBodyParameter("app_ver",""+RxAppTool.getAppVersionCode(this));
        // Location is always sent as 0,0.
        params.addBodyParameter("lng","0");
        params.addBodyParameter("lat","0");
        // A null activity means no progress display; onFinished hides it after success, error or
        // cancel alike.
        if(activity!=null) activity.showProgress();
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                VipVo_Entity_Result entity = null;
                // Dates in the reply are parsed as yyyy-MM-dd; a reply that fails to parse leaves
                // entity null and ends in loginFail with an empty message.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                try {
                    entity = gson.fromJson(result, VipVo_Entity_Result.class);
                } catch (Exception e) {

                }
                if (entity == null) {
                    if(loginCallBack!=null) loginCallBack.loginFail("");
                    return;
                }

                // Example: a reply with statusCode 401 passes its message to loginFail; only 200
                // goes on.
                if (entity.getStatusCode()!=200) {
                    if(loginCallBack!=null) loginCallBack.loginFail(""+entity.getMessage());
                    return;
                }

                if (entity.getResult() == null) {

                    if(loginCallBack!=null) loginCallBack.loginFail(""+entity.getMessage());

                    return;
                }


                // Stored in memory so getVipId, getToken and RequestVipInfo see the new session at
                // once.
                vipVo_entity=entity.getResult();

                if (vipVo_entity == null) {

                    if(loginCallBack!=null) loginCallBack.loginFail("");

                } else {
                    // save vipId and token ;
                    Constants.SET_SPU_VIPID(getApplicationContext(),vipVo_entity.getVipId());
                    // Both values are also saved to preferences so getVipId and getToken still
                    // work after the process restarts and vipVo_entity is null.
                    Constants.SET_SPU_VIPTOKEN(getApplicationContext(),vipVo_entity.getToken());

                    if(loginCallBack!=null) loginCallBack.loginSuccess();

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }

                // Every error, network or otherwise, reaches the caller as loginFail with an empty
                // message.
                if(loginCallBack!=null) loginCallBack.loginFail("");

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // A cancelled request also counts as a failure.
                if(loginCallBack!=null) loginCallBack.loginFail("");
            }

            @Override
            public void onFinished() {
                if(activity!=null) activity.hideProgress();
            }
        });

    }

   /**
    * loginFail's msg is empty when no server message is available.
    */
   public interface LoginCallBack{

        void loginSuccess();

        void loginFail(String msg);
    }


    /**
     * Warns that the account signed in elsewhere and is forced offline, then one second later
     * posts MainEvent_ExitApp to EventBus subscribers on the UI thread.
     */
    public void beforeExitCurApp(final Activity context){

        //delay 1000ms, then post the exit event

        RxToast.warning(context,"该账户异地登录,被迫下线!!",0, true).show();

        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread; the 1000 ms delay lets the toast show before the
        // event.
        Handler handler=new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread makes the post happen on the main thread even if the handler's
                // thread is another Looper thread.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MainEvent_ExitApp("MainEvent_Msg",1));
                    }
                });
            }
        },1000);


    }


    /**
     * Refreshes the VIP profile from the in-memory session; does nothing when vipVo_entity is
     * null, e.g. after a restart before any login.
     */
    public void RequestVipInfo(final VipInfoCallBack vipInfoCallBack){
        if(vipVo_entity==null){
            return;
        }
        String apiUrl=Constants.BASE_URL + Constants.VIP_INFO;
        RequestParams params=new RequestParams(apiUrl);
        // Sends the in-memory id and token, not the preference values that getVipId and getToken
        // fall back to.
        params.addBodyParameter("vipId",vipVo_entity.getVipId());
        params.addBodyParameter("vipToken",vipVo_entity.getToken());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                VipVo_Entity_Result entity = null;
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                try {
                    entity = gson.fromJson(result, VipVo_Entity_Result.class);
                } catch (Exception e) {

                }
                // Parse failures, a non-200 status and an empty result all return without calling
                // vipInfoCallBack, leaving the old vipVo_entity in place.
                if (entity == null) {
                    return;
                }

                if (entity.getStatusCode()!=200) {
                    return;
                }

                if (entity.getResult() == null) {
                    return;
                }


                // Replaced only on full success; unlike at login, the new values are not written
                // to preferences.
                vipVo_entity=entity.getResult();

                if(vipInfoCallBack!=null) vipInfoCallBack.Success();
            }

            // Errors and cancels also leave vipInfoCallBack uncalled.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * RequestVipInfo calls only Success, and only after vipVo_entity has been replaced.
     */
    public interface VipInfoCallBack{

        void Success();

        void Fail(String msg);
    }


}
