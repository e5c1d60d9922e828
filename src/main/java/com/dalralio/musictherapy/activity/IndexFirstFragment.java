/*
 * Home-screen fragment that mirrors the shared MusicService's playback state (track name, round
 * cover, spinning disc, play/pause and skip controls) and puts membership checks in front of
 * therapy playback. onViewCreated wires the views once. Each onResume repaints the player,
 * re-reads is_past, asks the server for today's play minutes and re-requests member info. The
 * server reply passes through uploadPlayTimeSection into updateSurplusTime, which keeps a
 * per-minute flag array and pauses playback with a rest reminder at 20-minute marks. Playback
 * events from elsewhere arrive through updateStateByMusicCallback, which needs the view to exist
 * because it uses rotateAnimation and the injected views.
 */
package com.dalralio.musictherapy.activity;

import Bean.MusicVo_Entity;
import Bean.PlayLogVo_Entity_Result;
import Bean.VipVo_Entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.service.MusicService;
import com.dalralio.musictherapy.utils.ImageUtils;
import com.dalralio.musictherapy.utils.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.vondear.rxtool.view.RxToast;
import com.vondear.rxui.view.RxRunTextView;

import constants.Constants;

import eventbus.MainEvent_CurPlay;

import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(value = R.layout.index_first_fragemnt)
public class IndexFirstFragment extends BaseFragment {

    public static String TAG = "IndexFirstFragment";
    /** The old member record's subscription state (UserInfo.is_past), for the therapy schedule. */
    public static String is_past = "";
    @ViewInject(R.id.musicName)
    private TextView musicName;
    @ViewInject(R.id.relativeLayout_play_round)
    private RelativeLayout relativeLayout_play_round;
    @ViewInject(R.id.startButton)
    private ImageView startButton;// 开始按钮
    @ViewInject(R.id.imageview_diskface)
    private ImageView imageview_diskface;
    /**
     * Created in initRotateAnimation, called from initView. Both initPlayerView and
     * updateStateByMusicCallback dereference it, so onViewCreated must have run before either is
     * called.
     */
    private RotateAnimation rotateAnimation;
    @ViewInject(R.id.layout_next)
    private LinearLayout layout_next;// 下一首
    @ViewInject(R.id.layout_up)
    private LinearLayout layout_up;// 上一首
    @ViewInject(R.id.linearLayout_playcontrol)
    private LinearLayout linearLayout_playcontrol;// 播放控制按钮的父布局
    @ViewInject(R.id.imageview_start)
    private ImageView imageview_start;
    @ViewInject(R.id.tv_runtitle)
    private RxRunTextView tv_runtitle;
    @ViewInject(R.id.textview_dingshi)
    private TextView textview_dingshi; // 计算音疗时间
    @ViewInject(R.id.textview_yinyuezhiliao)
    private TextView textview_yinyuezhiliao; //音乐治疗按钮 同 点击唱片跳转
    @ViewInject(R.id.textview_ermingceshi)
    private TextView textview_ermingceshi;// 耳鸣测试按钮
    @ViewInject(R.id.textview_ermingpinggu)
    private TextView textview_ermingpinggu;// 耳鸣评估按钮


    /**
     * Length of continuousPlayFlag in minutes. A played count at or beyond this value is never
     * flagged, so it never gets a rest reminder.
     */
    private static int MAX_PLAY_LENGTH = 250; //最大的播放时长(分钟)
    /**
     * Indexed by played minute: 0 means not yet reached, 1 means reached, and 2 means the rest
     * reminder for that minute has already fired. Each updateSurplusTime call rebuilds it from the
     * server's minute count.
     */
    private int[] continuousPlayFlag = new int[MAX_PLAY_LENGTH]; //音疗标志位  这个标志位主要是用与处理 提示的问题
    /**
     * 播放器滤波参数是否已经设置
     */
    private boolean playParamsSetupFlag = false;

    public IndexFirstFragment() {
    }

    /**
     * The arguments bundle is left empty.
     */
    public static IndexFirstFragment newInstance() {
        IndexFirstFragment fragment = new IndexFirstFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has to run here, before onResume, because it creates rotateAnimation, which
        // initPlayerView uses.
        initView();
        // 为崩溃上报设置用户ID
        if (MyApplication.getInstance().getVipId() != null) {
            // Crash reports are tagged with the member id only when one is known.
            CrashReport.setUserId(MyApplication.getInstance().getVipId());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player is repainted from the service's current state first; the play-minute query
        // that follows answers asynchronously into updateSurplusTime.
        initPlayerView();
        is_past = MyApplication.getInstance().getUserInfo().getIs_past();
        uploadPlayTimeSection();
        //获取一下用户信息 验证一次 !
        MyApplication.getInstance().RequestVipInfo(null);
    }

    /**
     * 初始化播放界面的参数
     */
    public void initPlayerView() {
        // With no service the whole refresh is skipped, including the one-time filter setup, which
        // is then tried again on the next resume.
        MusicService playService = MyApplication.getInstance().getplayService();
        if (playService == null) {
            return;
        }
        // Filter parameters are pushed to the service once per fragment instance, on the first
        // resume that finds the service.
        if (playParamsSetupFlag == false) {
            playParamsSetupFlag = true;
            playService.setPlayerFilterParams();
        }

        musicName.setText(playService.Getthisplay_songname());
        Boolean isplayIng = playService.GetIsPlayIng();
        // Playing shows the pause icon, hides the big start overlay, spins the disc and shows the
        // prev/next controls. Otherwise it does the reverse, keeping the controls in the layout as
        // INVISIBLE.
        if (isplayIng) {
            startButton.setBackgroundResource(R.drawable.play_music_pause);
            imageview_start.setVisibility(View.GONE);
            rotateAnimation.startNow();
            linearLayout_playcontrol.setVisibility(View.VISIBLE);
        } else {
            startButton.setBackgroundResource(R.drawable.play_music_play);
            imageview_start.setVisibility(View.VISIBLE);
            rotateAnimation.cancel();
            linearLayout_playcontrol.setVisibility(View.INVISIBLE);
        }

        // With no current item the cover keeps whatever it showed before and is not reset to the
        // default disc.
        MusicVo_Entity playIngItem = playService.GetPlayIngItem();
        if (playIngItem == null) {
            return;
        }
        boolean playIsSuccess = false;
        if (playIngItem != null) {
            // The cover comes from the item's raw image bytes. If the bytes are missing or no
            // rounded bitmap results, the default disc image is shown instead.
            byte[] source_bitmap_data = playIngItem.getImgByteArray();
            if (source_bitmap_data != null) {
                Bitmap head_source_bitmap = BitmapFactory.decodeByteArray(source_bitmap_data, 0, source_bitmap_data.length);
                Bitmap bm_head = ImageUtils.toRoundBitmap(head_source_bitmap);
                if (bm_head != null) {
                    imageview_diskface.setImageBitmap(bm_head);
                    playIsSuccess = true;
                }
            }
        }
        if (playIsSuccess == false) {
            imageview_diskface.setImageResource(R.drawable.play_backgroud);
        }
    }

    /**
     * Shared by the disc and the therapy text. Checks run in a fixed order, and the first one that
     * fails shows a warning and, 500 ms later, opens the screen that resolves it: expired
     * membership, then retest time reached, then evaluation due, then an empty play list. Only
     * when every check passes does it start playback and open the playing screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.relativeLayout_play_round:
                case R.id.textview_yinyuezhiliao:
                    VipVo_Entity vipVo_entity = MyApplication.getInstance().getVipVo_entity();
                    if (vipVo_entity == null) {
                        // Without cached member info the tap does nothing and shows no message.
                        return;
                    }
                    // A vip_status of exactly 0 is treated as expired.
                    if (vipVo_entity.getVip_status() == 0) {
                        // vip已经到期了，需要充值了
                        RxToast.warning(IndexFirstFragment.this.getActivity(), "会员已到期，请充值!", Toast.LENGTH_SHORT, true).show();
                        // 0.5秒后自动跳转到会员充值界面
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 进入会员充值界面
                                ActivityJumpManager.toHuiYuanChongZhiActivity(IndexFirstFragment.this.getActivity());
                            }
                        }, 500);
                        return;
                    }
                    // 会员具有播放音乐功能 但是需要检查几个状态
                    // 需要检查是否可以重测 -> 测试时间
                    if (vipVo_entity.getTest_time() <= (new Date()).getTime()) {
                        // 显示toast提示重测时间到了
                        RxToast.warning(IndexFirstFragment.this.getActivity(), "重测时间已到，请认真完成测试!", Toast.LENGTH_SHORT, true).show();
                        // 这时，自动跳转到重测界面，0.5后
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 进入 重测界面
                                ActivityJumpManager.toEarTestPrepare(IndexFirstFragment.this.getActivity(), 16);
                            }
                        }, 500);
                        // The retest branch is taken when test_time, read as epoch milliseconds,
                        // is at or before the current clock; for example, a test_time one second
                        // in the past triggers it.
                        return;
                    }
                    // 需要检查是否耳鸣评估是需要重新完成一次 -> need_evaluate == 1时
                    if (vipVo_entity.getNeed_evaluate() == 1) {
                        // 显示toast提示重测时间到了
                        RxToast.warning(IndexFirstFragment.this.getActivity(), "重测时间已到，请认真完成耳鸣评估(4项)!", Toast.LENGTH_SHORT, true).show();
                        // 这时，自动跳转到评估界面，0.5后
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 进入 评估界面
                                ActivityJumpManager.toNewQuestionnaireSurvey(IndexFirstFragment.this.getActivity(), 10);
                            }
                        }, 500);
                        // Only a need_evaluate value of exactly 1 forces the evaluation; any other
                        // value falls through to the play-list check.
                        return;
                    }
                    // 不需要测试与评估 检查播放列表 如果播放列表为空 提醒需要到曲库界面选择歌曲
                    if (MyApplication.getInstance() != null && MyApplication.getInstance().getplayService() != null) {
                        // The empty-list check runs only when the service exists. Its delayed jump
                        // casts the host to MainActivity, so this fragment must live inside
                        // MainActivity.
                        if (MyApplication.getInstance().getplayService().Getlistsize() <= 0) {
                            RxToast.warning(IndexFirstFragment.this.getActivity(), "播放列表为空，曲库页面点击您喜欢的歌曲吧!", Toast.LENGTH_SHORT, true).show();
                            // 这时，自动跳转到曲库界面，0.5后
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 切换到曲库页
                                    ((MainActivity) IndexFirstFragment.this.getActivity()).toIndexMusicStoreFragment();
                                }
                            }, 500);
                            return;
                        }
                    }
                    // With no service bound yet there is nothing to play.
                    if (MyApplication.getInstance().getplayService() == null) {
                        return;
                    }
                    tv_runtitle.setText(getSinglePlayTimesTip());
                    // Resets the banner tip, then plays the last entry of the play list (index
                    // size minus 1) with the flag false and opens the playing screen; for example,
                    // a 5-song list plays index 4.
                    MyApplication.getInstance().getplayService().PlaycurPosition(MyApplication.getInstance().getplayService().Getlistsize() - 1, false);
                    ActivityJumpManager.toPlayingActivity(IndexFirstFragment.this.getContext());
                    break;
                // 耳鸣测试
                case R.id.textview_ermingceshi:
                    // Unlike the forced retest and evaluation above, which pass 16 and 10, these
                    // direct entries use the jump manager's named request codes.
                    ActivityJumpManager.toEarTestPrepare(IndexFirstFragment.this.getActivity(), ActivityJumpManager.requestCode_first_to_earTestPrepare);
                    break;
                case R.id.textview_ermingpinggu:// 耳鸣评估
                    ActivityJumpManager.toNewQuestionnaireSurvey(IndexFirstFragment.this.getActivity(), ActivityJumpManager.requestCode_to_questionnaireSurvey);
                    break;
            }
        }
    };

    private void initView() {
        relativeLayout_play_round.setOnClickListener(clickListener);
        textview_yinyuezhiliao.setOnClickListener(clickListener);
        textview_ermingceshi.setOnClickListener(clickListener);
        textview_ermingpinggu.setOnClickListener(clickListener);
        // The play button and the prev/next controls each get their own listener, which talks to
        // the service directly without the membership checks.
        startButton.setOnClickListener(new startPlayListener());
        layout_next.setOnClickListener(new nextPlayListener());
        layout_up.setOnClickListener(new upPlayListener());
        initRotateAnimation(); // 唱片动画
        tv_runtitle.setText(getSinglePlayTimesTip());
        // Placeholder text until the first server reply reaches updateSurplusTime.
        textview_dingshi.setText("剩余治疗时长:120分");
        // 初始化数组
        for (int i = 0; i < MAX_PLAY_LENGTH; i++) {
            // Cleared so that a recreated view starts with no minute marked; the server reply then
            // rebuilds the flags.
            continuousPlayFlag[i] = 0;
        }
    }

    // 点击---播放
    class startPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Toggles on the service's play state: 1 pauses, 2 resumes, and any other state asks
            // the user to pick a song. Does nothing if the service is absent.
            MusicService playService = MyApplication.getInstance().getplayService();
            if (playService == null) {
                return;
            }
            if (playService == null) {
                playService = MyApplication.getInstance().getplayService();
                if (playService == null) {
                    // 如果没有服务 暂时不让开始
                    RxToast.error(IndexFirstFragment.this.getActivity(), "获取音乐服务失败，请尝试重新播放!", Toast.LENGTH_SHORT, true).show();
                    return;
                }
            }
            int state = playService.getPlayState();
            // 1: 播放中, 2: 暂停中
            if (state == 1) {
                playService.pause();
            } else if (state == 2) {
                playService.playContinue();
            } else {
                RxToast.error(IndexFirstFragment.this.getActivity(), "请选择播放歌曲!", Toast.LENGTH_SHORT, true).show();
            }
        }

    }

    // 点击---上一首
    class upPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Both skip buttons are silently ignored while no service is available.
            MusicService playService = MyApplication.getInstance().getplayService();
            if (playService == null) {
                return;
            }

            playService.Toprev();
        }
    }

    // 点击---下一首
    class nextPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            MusicService playService = MyApplication.getInstance().getplayService();
            if (playService == null) {
                return;
            }

            playService.Tonext();
        }
    }

    /**
     * 初始化唱片动画
     */
    private void initRotateAnimation() {
        // Spins 0 to 359 degrees about the view centre once every 3.6 s, repeating forever, and
        // the linear interpolator keeps the speed constant. initPlayerView and
        // updateStateByMusicCallback start and cancel it.
        rotateAnimation = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3600L);
        rotateAnimation.setRepeatCount(Animation.INFINITE);//无限重复
        rotateAnimation.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();//设置插值器
        rotateAnimation.setInterpolator(lin);
        imageview_diskface.setAnimation(rotateAnimation);//开始动画
    }

    /**
     * 同步当前播放状态  同唱片界面
     *
     * @param curPlayCallback
     */
    public void updateStateByMusicCallback(MainEvent_CurPlay curPlayCallback) {
        // Events without a track are ignored entirely, so no button or animation state changes
        // either.
        MusicVo_Entity curPlayMusic = curPlayCallback.getMusicVo_entity();
        if (curPlayMusic == null) {
            return;
        }
        musicName.setText(StringUtils.getStringValueEx(curPlayMusic.getName()));
        // getPlayState must not be null, because compareTo throws on null. An empty state marks a
        // new track: the cover is redrawn and the buttons show as playing, while the prev/next
        // controls keep their visibility. States other than the three matched here update only the
        // name.
        if (("".compareTo(curPlayCallback.getPlayState())) == 0) {
            byte[] source_bitmap_data = curPlayMusic.getImgByteArray();
            boolean playIsSuccess = false;
            if (source_bitmap_data != null) {
                Bitmap head_source_bitmap = BitmapFactory.decodeByteArray(source_bitmap_data, 0, source_bitmap_data.length);
                Bitmap bm_head = ImageUtils.toRoundBitmap(head_source_bitmap);
                if (bm_head != null) {
                    imageview_diskface.setImageBitmap(bm_head);
                    playIsSuccess = true;
                }
            }
            if (playIsSuccess == false) {
                imageview_diskface.setImageResource(R.drawable.play_backgroud);
            }

            startButton.setBackgroundResource(R.drawable.play_music_pause);
            imageview_start.setVisibility(View.GONE);
            rotateAnimation.startNow();
        } else if ("playStart".compareTo(curPlayCallback.getPlayState()) == 0) {
            startButton.setBackgroundResource(R.drawable.play_music_pause);
            imageview_start.setVisibility(View.GONE);
            // startAnimation re-attaches the animation to the disc and restarts it after a pause
            // has cancelled it.
            imageview_diskface.startAnimation(rotateAnimation);
            rotateAnimation.startNow();
            linearLayout_playcontrol.setVisibility(View.VISIBLE);
        } else if ("playPause".compareTo(curPlayCallback.getPlayState()) == 0) {
            startButton.setBackgroundResource(R.drawable.play_music_play);
            imageview_start.setVisibility(View.VISIBLE);
            rotateAnimation.cancel();
            // On pause the controls stay visible, unlike initPlayerView, which hides them when
            // nothing is playing.
            linearLayout_playcontrol.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 更新剩余时间 -> 提示时间间隔判断
     *
     * @param thisReqResult
     * @param isCallback
     */
    public void updateSurplusTime(PlayLogVo_Entity_Result thisReqResult, boolean isCallback) {
        // Returns early on a missing reply or result, leaving the flags and the remaining-time
        // text as they were.
        if (thisReqResult == null) {
            return;
        }
        if (thisReqResult.getResult() == null) {
            return;
        }
        // 服务器返回的已播放分钟数
        int play_minuteEx = thisReqResult.getResult().getPlay_minuteEx();
        // 更新已经处理检测标志位数组
        for (int i = 0; i < MAX_PLAY_LENGTH; i++) {
            // Minutes before the played count become 1 and minutes after it become 0. The current
            // minute is raised to 1 only if it was 0, so a 2 left by an earlier reminder survives
            // repeated replies with the same count. For example, with 39 played: indices 0 to 38
            // become 1, index 39 becomes 1 or keeps its 2, and 40 to 249 become 0.
            if (i < play_minuteEx) {
                // 处理过的都为1
                continuousPlayFlag[i] = 1;
                System.out.println("xxy----已经完成检测数组点 " + i + "->" + continuousPlayFlag[i]);
            } else if (i == play_minuteEx) {
                if (continuousPlayFlag[i] <= 0) {
                    // 当前播放的点 设置为经过了检测
                    continuousPlayFlag[i] = 1;
                }
                System.out.println("xxy----已经完成检测数组点 " + i + "->" + continuousPlayFlag[i]);
            } else {
                // 没有处理过的都为0
                continuousPlayFlag[i] = 0;
            }
        }
        // 对检测到的位置标志做处理
        // 思路：key=220&目标检测位220-1+20=239
        int resultPostion = ((int) (play_minuteEx / 20) + 1) * 20 - 1;
        // resultPostion is the last minute of the current 20-minute block: 25 gives (1+1)*20-1 =
        // 39, 39 gives 39, and 40 gives 59. It is never below the played count, so its flag is
        // non-zero only when the count equals it, that is at 19, 39, 59 and so on. Counts from 240
        // upward give 259 or more and fall outside the array.
        if (resultPostion >= 0 && resultPostion < continuousPlayFlag.length) {
            System.out.println("xxy----检测索引标志位 " + resultPostion + "->" + continuousPlayFlag[resultPostion]);
            // Raising the flag to 2 makes later replies with the same count skip the reminder;
            // once the count moves on, the target moves to the next block. The reminder pauses
            // playback if a service exists, then shows a toast and replaces the banner text.
            if (continuousPlayFlag[resultPostion] == 1) {
                // 避免可能出现的重复启动检测功能 这里做下自增处理
                continuousPlayFlag[resultPostion] += 1;
                if (MyApplication.getInstance().getplayService() != null) {
                    MyApplication.getInstance().getplayService().pause();
                }
                RxToast.warning(IndexFirstFragment.this.getActivity(), "温馨提醒:已治疗20分钟，请让您的耳朵休息下吧!", Toast.LENGTH_SHORT, true).show();
                tv_runtitle.setText("温馨提醒:已治疗20分钟，请让您的耳朵休息下吧!");
            }
        }

        // Remaining minutes come straight from the server; zero or less replaces the count with an
        // end-of-day message.
        textview_dingshi.setText("剩余治疗时长:" + thisReqResult.getResult().getSurplus_minuteEx() + "分");
        if (thisReqResult.getResult().getSurplus_minuteEx() <= 0) {
            textview_dingshi.setText("今日治疗结束");
        }

    }

    /**
     * 每个界面需要向服务器主动请求的地方 请求音疗时长
     */

    public void uploadPlayTimeSection() {
        // Posts the member id, token, type 1 and sec 0. A 200 reply's played and remaining minutes
        // then drive updateSurplusTime on the callback.
        if (MyApplication.getInstance() == null) {
            return;
        }
        RequestParams params = new RequestParams(Constants.BASE_URL + Constants.PLAYLOG_UPDATE);
        params.addBodyParameter("vipId", MyApplication.getInstance().getVipId() + "");
        params.addBodyParameter("vipToken", MyApplication.getInstance().getToken() + "");
        params.addBodyParameter("type", "1");
        params.addBodyParameter("sec", 0);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(CancelledException arg0) {

            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
                // Network errors are only logged, and the screen keeps its previous remaining
                // time.
                System.out.println("uploadPlayTimeSection ex " + ex.getMessage());
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                // Dates in the reply are parsed with this pattern. A body that fails to parse is
                // swallowed and ends the callback with no change.
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
                PlayLogVo_Entity_Result myData = null;
                try {
                    myData = gson.fromJson(result, PlayLogVo_Entity_Result.class);
                } catch (Exception ex) {

                }
                if (myData == null) {
                    return;
                }

                // A 403 signs the user out through the application. Only a 200 goes on to update
                // the timer; any other code is ignored.
                if (myData.getStatusCode() == 403) {
                    // 退出当前登录
                    MyApplication.getInstance().beforeExitCurApp(IndexFirstFragment.this.getActivity());
                    return;
                } else if (myData.getStatusCode() == 200) {
                } else {

                    return;
                }
                boolean isCallback = false;
                // 更新剩余时间 并判断检测状态
                updateSurplusTime(myData, isCallback);
            }

        });
    }

    /**
     * 治疗时长提示文字
     */
    private String getSinglePlayTimesTip() {
        // Shown on the banner when the view is built and again whenever therapy playback is
        // started from this screen.
        return "温馨提醒:每天总治疗时间为2小时，每次治疗最佳治疗时长20分钟以内。";
    }
}
