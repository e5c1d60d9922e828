/*
 * Main screen that hosts four bottom tabs as fragments in one container, switching between them by
 * hiding and showing rather than replacing. On creation it also binds the play service, loads
 * stored music into it on a background task, registers alarms, starts the push service and
 * initializes Bluetooth. EventBus events drive three things: play-state updates forwarded to
 * whichever tab fragments exist, app exit, and network toasts. A static reference to the instance
 * is set in onCreate and cleared in onDestroy. onResume logs in silently with saved credentials
 * when no member id is cached. Pressing back twice within two seconds shuts the process down.
 */
package com.dalralio.musictherapy.activity;

import Bean.MusicVo_Entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.sharesdk.framework.ShareSDK;

import com.clj.fastble.BleManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.service.MusicService;
import com.dalralio.musictherapy.utils.BlueState;
import com.dalralio.musictherapy.push.MeteorPushService;
import com.dalralio.musictherapy.utils.RemindAlarmUtil;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.utils.player.MusicUtil;
import com.vondear.rxtool.RxFileTool;
import com.vondear.rxtool.view.RxToast;

import constants.Constants;

import eventbus.Event;
import eventbus.MainEvent_CurPlay;
import eventbus.MainEvent_ExitApp;
import eventbus.MainEvent_Network;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 应用的主界面
 */

public class MainActivity extends BaseActivity{

    public static BleManager bleManager;

    //main Tab部分
    private LinearLayout view_index_first, view_index_cure, view_index_article,view_index_user;
    private TextView tv_index_first, tv_index_cure, tv_index_article, tv_index_user;
    private ImageView iv_index_first, iv_index_cure, iv_index_article, iv_index_user;

    //-------------Tab对应的Fragment 、FragmentManager-----------------
    private Fragment curFragment;//当前界面碎片对象
    private FragmentManager fragmentManager;//Fragment管理器
    /**
     * Each tab fragment stays null until its tab is first shown, and the event handler null-checks
     * them, so only created tabs receive play updates.
     */
    private IndexFirstFragment firstFragment = null;
    private IndexMusicStoreFragment musicStoreFragment = null;
    private IndexArticleFragment articleFragment = null;
    private IndexMyFragment myFragment = null;
    /**
     * An empty string means no tab is shown yet. Each to* method compares against it to ignore
     * taps on the current tab.
     */
    private String curTag = "";//当前Tag
    /**
     * Static handle for other classes. It is null before onCreate and after onDestroy.
     */
    public static MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        // Registered before any tab is shown, so events posted during startup can reach this
        // screen.
        EventBus.getDefault().register(this);
        setContentView(R.layout.main_activity);
        // Must run before toIndexFirstFragment, which needs fragmentManager and the tab views.
        initView();//初始化控件
        initReceiverUpdateTime();//实现广播动态更新时间
        // Guarantees the guard in toIndexFirstFragment passes, so the first tab is added on this
        // creation.
        curTag = "";
        toIndexFirstFragment();//跳转到第一个界面
        ShareSDK.initSDK(this);
        // Binds only when no service is held yet, so an already bound service is reused.
        if (MyApplication.getInstance().getplayService() == null) {//绑定播放服务
            MyApplication.getInstance().BindPlayServer();
        }
        // Runs after the bind request, but each item is handed over only if getplayService() is
        // non-null when the background loop reaches it.
        loadLocalMusicList();
        new RemindAlarmUtil(MyApplication.getInstance()).updateAllAlarm(null);//注册提醒闹钟
        startService(new Intent(this, MeteorPushService.class));//启动推送服务
        initBlue();
    }

    private void initReceiverUpdateTime() {//实现广播动态更新时间
        // ACTION_TIME_TICK fires once a minute and can only be received by a receiver registered
        // in code. It is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(receiverUpdateTime, filter);
    }

    /**
     * Called from receiverUpdateTime on every minute tick.
     */
    private void updateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd HH-mm");
        String dateNow = format.format(new Date());
    }

    private void loadLocalMusicList() {//加载本地音乐列表
        // The xUtils task runs the query off the main thread. The database work below therefore
        // does not block the UI.
        x.task().run(new Runnable() {
            @Override
            public void run() {
                DbManager dbManager = null;
                try {
                    // If the database cannot be opened, nothing is loaded and the playlist stays
                    // as it is.
                    dbManager = x.getDb(MyApplication.getInstance().getDaoConfig());
                } catch (DbException e) {
                    e.printStackTrace();
                    return;
                }
                List<MusicVo_Entity> musicVo_entityList = new ArrayList<MusicVo_Entity>();
                try {
                    // The second argument sorts descending, so newest inserts come first. With
                    // 1200 rows only the 1000 most recent are read. If the query throws, the list
                    // stays empty and the loop does nothing.
                    musicVo_entityList = dbManager.selector(MusicVo_Entity.class).orderBy("insertDate", true).limit(1000).findAll();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (musicVo_entityList == null) {
                    return;
                }
                // Entries that are null, have no resolvable path, or whose file no longer exists
                // are skipped without being removed from the database.
                for (int i = 0; i < musicVo_entityList.size(); i++) {
                    if (musicVo_entityList.get(i) == null) {
                        continue;
                    }
                    String path = musicVo_entityList.get(i).getPath();
                    File file = RxFileTool.getFileByPath(path);
                    if (file == null) {
                        continue;
                    }
                    if (!file.exists()) {
                        continue;
                    }
                    // Fills the entity with details read from the file before it is added to the
                    // playlist.
                    MusicUtil.fullMusicInfo(file, musicVo_entityList.get(i));
                    if (MyApplication.getInstance().getplayService() != null) {
                        MyApplication.getInstance().getplayService().addPlayItem(musicVo_entityList.get(i));
                    }
                }
            }
        });
    }

    public void initBlue(){//初始化蓝牙
        // Initializes the BleManager singleton with the application context.
        BleManager.getInstance().init(getApplication());
    }

    /**
     * May return null before onCreate or after onDestroy; callers must check.
     */
    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String toUMengClass=intent.getStringExtra("what_push");
        if(toUMengClass==null){}
    }

    private void initView() {//初始化控件
        view_index_first = (LinearLayout) findViewById(R.id.view_index_first);
        view_index_cure = (LinearLayout) findViewById(R.id.view_index_cure);
        view_index_article = (LinearLayout) findViewById(R.id.view_index_article);
        view_index_user = (LinearLayout) findViewById(R.id.view_index_user);

        tv_index_first = (TextView) findViewById(R.id.tv_index_first);
        tv_index_cure = (TextView) findViewById(R.id.tv_index_cure);
        tv_index_article = (TextView) findViewById(R.id.tv_index_article);
        tv_index_user = (TextView) findViewById(R.id.tv_index_user);

        iv_index_first = (ImageView) findViewById(R.id.iv_index_first);
        iv_index_cure = (ImageView) findViewById(R.id.iv_index_cure);
        iv_index_article = (ImageView) findViewById(R.id.iv_index_article);
        iv_index_user = (ImageView) findViewById(R.id.iv_index_user);

        view_index_first.setOnClickListener(viewClick);
        view_index_cure.setOnClickListener(viewClick);
        view_index_article.setOnClickListener(viewClick);
        view_index_user.setOnClickListener(viewClick);

        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Builds a tag in the form "android:switcher:<viewId>:<index>", e.g. viewId 7 and index 2 give
     * "android:switcher:7:2".
     */
    private String makeFragmentName(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    /**
     * @param tabTag 要显示的Tab标签
     * @description: 点击底部导航实现页面切换
     */
    private void showTabData(String tabTag) {
        // Set first so curTag matches the tab being shown even though the transaction commits
        // later.
        curTag = tabTag;//获取当前Tag
        // Fragments are added under their tab tag, so a second visit finds the existing instance
        // instead of creating another.
        Fragment tempFragment = fragmentManager.findFragmentByTag(tabTag);//获取要显示的Fragment
        FragmentTransaction transaction = fragmentManager.beginTransaction();//操作碎片
        // Any tag that matches none of the first three tags falls into the last branch and creates
        // IndexMyFragment.
        if (null == tempFragment) {//如果这个Fragment之前没添加过则加载,以后就是隐藏和显示
            if (IndexFirstFragment.TAG.equals(tabTag)) {//第一个界面
                firstFragment = IndexFirstFragment.newInstance();
                tempFragment = firstFragment;
            } else if (IndexMusicStoreFragment.TAG.equals(tabTag)) {//疗愈界面
                musicStoreFragment = IndexMusicStoreFragment.newInstance();
                tempFragment = musicStoreFragment;
            } else if (IndexArticleFragment.TAG.equals(tabTag)) {//发现界面
                articleFragment = IndexArticleFragment.newInstance();
                tempFragment = articleFragment;
            } else {//我的界面
                myFragment = IndexMyFragment.newInstance();
                tempFragment = myFragment;
            }
            transaction.add(R.id.container, tempFragment, tabTag);
        } else {
            // Showing a hidden fragment does not rerun its lifecycle callbacks, so the music store
            // tab is refreshed by calling myOnStart directly.
            if (IndexMusicStoreFragment.TAG.equals(tabTag)) {
                ((IndexMusicStoreFragment) tempFragment).myOnStart();
            }
        }
        // curFragment is null only on the first switch, when there is nothing to hide.
        if (null != curFragment) {
            transaction.hide(curFragment);
        }
        transaction.show(tempFragment);
        // Commits even after state has been saved, without throwing; the change may be lost if the
        // activity is later restored.
        transaction.commitAllowingStateLoss();
        curFragment = tempFragment;
    }

    /**
     * 操作点击
     */
    private View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tab container routes to its own to* method, which applies the selection
            // styling.
            switch (v.getId()) {
                case R.id.view_index_first:
                    toIndexFirstFragment();
                    break;
                case R.id.view_index_cure:
                    toIndexMusicStoreFragment();
                    break;
                case R.id.view_index_article:
                    toIndexArticleFragment();
                    break;
                case R.id.view_index_user:
                    toIndexMyFragment();
                    break;
            }
        }
    };

    /**
     * @description: 跳转到第一个Fragment (首页)
     */
    public void toIndexFirstFragment() {
        // At startup curTag is "", so this passes and the home tab is added. A later tap on the
        // already selected home tab does nothing.
        if (!curTag.equals(IndexFirstFragment.TAG)) {
            int colorunsel = getResources().getColor(R.color.law_black);
            int colorsel = getResources().getColor(R.color.app_maincolor);
            // The selected tab gets app_maincolor and a _pre icon; the other three get law_black
            // and plain icons. The same pattern repeats in the other three to* methods.
            showTabData(IndexFirstFragment.TAG);
            tv_index_first.setTextColor(colorsel);
            tv_index_cure.setTextColor(colorunsel);
            tv_index_article.setTextColor(colorunsel);
            tv_index_user.setTextColor(colorunsel);

            iv_index_first.setImageResource(R.drawable.tab_homepage_pre);
            iv_index_cure.setImageResource(R.drawable.tab_playlist);
            iv_index_article.setImageResource(R.drawable.tab_discovery);
            iv_index_user.setImageResource(R.drawable.tab_personalcenter);
        }
    }

    /**
     * @description: 跳转到第二个Fragment(疗愈)
     */
    public void toIndexMusicStoreFragment() {
        // Same pattern as the home tab, with the music store tab selected.
        if (!curTag.equals(IndexMusicStoreFragment.TAG)) {
            int colorunsel = getResources().getColor(R.color.law_black);
            int colorsel = getResources().getColor(R.color.app_maincolor);
            showTabData(IndexMusicStoreFragment.TAG);
            tv_index_first.setTextColor(colorunsel);
            tv_index_cure.setTextColor(colorsel);
            tv_index_article.setTextColor(colorunsel);
            tv_index_user.setTextColor(colorunsel);

            iv_index_first.setImageResource(R.drawable.tab_homepage);
            iv_index_cure.setImageResource(R.drawable.tab_playlist_pre);
            iv_index_article.setImageResource(R.drawable.tab_discovery);
            iv_index_user.setImageResource(R.drawable.tab_personalcenter);
        }
    }

    /**
     * @description: 跳转到第三个Fragment (发现)
     */
    private void toIndexArticleFragment() {
        // Same pattern, with the article tab selected.
        if (!curTag.equals(IndexArticleFragment.TAG)) {
            int colorunsel = getResources().getColor(R.color.law_black);
            int colorsel = getResources().getColor(R.color.app_maincolor);
            showTabData(IndexArticleFragment.TAG);
            tv_index_first.setTextColor(colorunsel);
            tv_index_cure.setTextColor(colorunsel);
            tv_index_article.setTextColor(colorsel);
            tv_index_user.setTextColor(colorunsel);

            iv_index_first.setImageResource(R.drawable.tab_homepage);
            iv_index_cure.setImageResource(R.drawable.tab_playlist);
            iv_index_article.setImageResource(R.drawable.tab_discovery_pre);
            iv_index_user.setImageResource(R.drawable.tab_personalcenter);
        }
    }

    /**
     * @description: 跳转到第四个Fragment (我的)
     */
    private void toIndexMyFragment() {
        // Same pattern, with the "my" tab selected.
        if (!curTag.equals(IndexMyFragment.TAG)) {
            int colorunsel = getResources().getColor(R.color.law_black);
            int colorsel = getResources().getColor(R.color.app_maincolor);
            showTabData(IndexMyFragment.TAG);
            tv_index_first.setTextColor(colorunsel);
            tv_index_cure.setTextColor(colorunsel);
            tv_index_article.setTextColor(colorunsel);
            tv_index_user.setTextColor(colorsel);

            iv_index_first.setImageResource(R.drawable.tab_homepage);
            iv_index_cure.setImageResource(R.drawable.tab_playlist);
            iv_index_article.setImageResource(R.drawable.tab_discovery);
            iv_index_user.setImageResource(R.drawable.tab_personalcenter_pre);
        }
    }

    //上次点击完返回键的时间
    private long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is consumed here; every other key goes to the default
        // handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // With exitTime 0, a press at t=10000 ms gives 10000 > 2000, so the toast shows and
            // exitTime becomes 10000. A second press at 11500 gives 1500, which is not above 2000,
            // so the app exits. A press at 12500 would show the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2 * 1000) {
                RxToast.warning(this,"再按一次退出 音乐治疗师!", Toast.LENGTH_SHORT,true).show();
                exitTime = System.currentTimeMillis();
            } else {
                Log.e("kk", "蓝牙计时器清空了");
                // Resets the shared Bluetooth start time to 0 before the process ends.
                BlueState.starttime = 0;
                myDestroy();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void myDestroy(){
        // Order matters: the service's own cleanup runs first, then the unbind, and only then does
        // System.exit end the process.
        MusicService musicService = MyApplication.getInstance().getplayService();
        if (musicService != null) {
            musicService.myOnDestroy();
        }
        MyApplication.getInstance().unBindPlayServer();
        System.exit(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These are the values LoginActivity saves after a successful login; if either is blank
        // there is nothing to log in with.
        String account = Constants.GET_SPU_PHONE(this);
        String password = Constants.GET_SPU_PASSWORD(this);
        if (StringUtils.isBlank(account) ||StringUtils.isBlank(password)) {
            return;
        }
        //检查是否登录
        if (MyApplication.getInstance() == null) {
            return;
        }
        // A new login is requested when no member entity is cached or its vip id is blank. Both
        // callbacks are empty, so the result is not shown here.
        if (MyApplication.getInstance().getVipVo_entity() == null ||
                (MyApplication.getInstance().getVipVo_entity() != null &&
                        StringUtils.isBlank(MyApplication.getInstance().getVipVo_entity().getVipId()))) {
            MyApplication.getInstance().RequestVipLogin(this, account, password, new MyApplication.LoginCallBack() {
                @Override
                public void loginSuccess() {

                }

                @Override
                public void loginFail(String message) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared first so getMainActivity stops handing out this instance while teardown runs.
        mainActivity = null;
        // Pairs with the registration in initReceiverUpdateTime.
        unregisterReceiver(receiverUpdateTime);//注销 广播
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Runs after super.onDestroy, so any destruction of this activity also stops the service
        // and ends the process.
        myDestroy();
    }

    /**
     * @description: 实现广播动态更新时间
     */
    private final BroadcastReceiver receiverUpdateTime = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are ignored.
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                updateTime();
            }
        }
    };

    //----------------------EventBus 数据部分---------------------------------
    @Subscribe
    public void onEventMainThread(Event event) {
        System.out.println("onEventMainThread() ..........");
        if (event == null) {
            return;
        }
        // Finishes this activity and then terminates the whole process.
        if (event instanceof MainEvent_ExitApp) {//关闭应用
            finish();
            System.exit(0);
        } else if (event instanceof MainEvent_CurPlay) {//切换歌曲播放状态
            MainEvent_CurPlay mainEvent_curPlay = (MainEvent_CurPlay) event;
            if (mainEvent_curPlay == null) {
                return;
            }
            //更新首页的音乐治疗界面
            if (firstFragment != null) {
                // The home tab receives both the play state and the result play log used for the
                // remaining time.
                firstFragment.updateStateByMusicCallback(mainEvent_curPlay);
                firstFragment.updateSurplusTime(mainEvent_curPlay.getPlayLogVo_entity_result(), true);
            }
            //更新音乐商店 和 我的界面
            if (musicStoreFragment != null) {
                MusicVo_Entity musicVo_entity = mainEvent_curPlay.getMusicVo_entity();
                // Returning here also skips the myFragment update below whenever the event carries
                // no music entity.
                if (musicVo_entity == null) {
                    return;
                }
                musicStoreFragment.updateCurPlayMusic(musicVo_entity.getMusicId(), mainEvent_curPlay.getPlayState());
            }
            if (myFragment != null) {
                myFragment.updateSurplusTime(mainEvent_curPlay.getPlayLogVo_entity_result());
            }
        } else if (event instanceof MainEvent_Network) {//网络环境变化
            // true means connected and false means lost; each change shows a warning toast.
            boolean value = ((MainEvent_Network) event).getValue();
            if (!value) {
                RxToast.warning(this, "连接丢失,请检测网络!",Toast.LENGTH_SHORT, true).show();
            } else {
                RxToast.warning(this,"已接入网络!",Toast.LENGTH_SHORT, true).show();
            }
        }
    }
}
