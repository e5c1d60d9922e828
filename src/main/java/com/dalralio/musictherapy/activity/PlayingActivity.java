/*
 * Shows the now-playing screen for the music service held by the application object: title,
 * elapsed and total time, a seek bar, a spinning round cover, a play-mode icon and transport
 * buttons. The views are kept current in two ways. initPlayerView pulls the service state on every
 * resume. The musicCallback listener, registered in onCreate or on the first play tap, gets pushed
 * track changes, progress ticks and play/pause events. Buttons forward to the service, the seek
 * bar turns its position into a fraction and back, and onDestroy unregisters the listener.
 */
package com.dalralio.musictherapy.activity;

import Bean.MusicVo_Entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.service.MusicService;
import com.dalralio.musictherapy.utils.ImageUtils;
import com.dalralio.musictherapy.utils.StringUtils;
import com.dalralio.musictherapy.utils.player.OnMusicPlayChangeLisener;
import com.dalralio.musictherapy.widget.PlayListPopupWindow;
import com.vondear.rxtool.view.RxToast;

public class PlayingActivity extends BaseActivity {
    private RelativeLayout relativeLayout_back;
    private RelativeLayout relativeLayout_play_round;
    private RelativeLayout relativeLayout_mode;
    private TextView textview_bofanglist, textview_dianliukongzhi, textview_jiarugedan, textview_xuanzhegedan, timeTextView, musicName, allTimeTextView;
    private ImageView iv_mode, imageview_diskface, startButton;
    private LinearLayout layout_up, layout_next;
    private MusicService mMusicService;
    private SeekBar seekBar;

    private Context context;
    private RotateAnimation rotateAnimation;

    /**
     * Callback handed to the service; each method rewrites views so they follow playback.
     * playingobj runs when a new track starts, so elapsed time and seek bar go back to zero and
     * the button shows pause.
     */
    private OnMusicPlayChangeLisener musicCallback = new OnMusicPlayChangeLisener() {
        @Override
        public void playingobj(MusicVo_Entity vo_obj) {
            if (vo_obj != null) {
                musicName.setText(vo_obj.getName());
                // A total of 0 means no known length: the bar gets a placeholder range of 10000
                // and the total reads 00:00, while playprogress skips any tick whose total is 0.
                if (vo_obj.getTotalProgress() != 0) {
                    String text_time = StringUtils.GetsongTime(vo_obj.getTotalProgress());
                    allTimeTextView.setText(text_time);
                    seekBar.setMax(vo_obj.getTotalProgress());
                } else {
                    allTimeTextView.setText("00:00");
                    seekBar.setMax(10000);
                }
                timeTextView.setText("00:00");
                seekBar.setProgress(0);
                byte[] image_bs = vo_obj.getImgByteArray();
                if (image_bs != null) {
                    // The cover bytes are decoded and cropped round; a null bitmap after rounding
                    // falls back to the default disk image, as does a missing byte array.
                    Bitmap bmp = BitmapFactory.decodeByteArray(image_bs, 0, image_bs.length);
                    bmp = ImageUtils.toRoundBitmap(bmp);
                    if (bmp != null) {
                        imageview_diskface.setImageBitmap(bmp);
                    } else {
                        imageview_diskface.setImageResource(R.drawable.play_backgroud);
                    }
                } else {
                    imageview_diskface.setImageResource(R.drawable.play_backgroud);
                }
                startButton.setBackgroundResource(R.drawable.play_music_pause);
                // The animation is already attached by initRotateAnimation, so startNow only
                // restarts its clock.
                rotateAnimation.startNow();
            }
        }

        @Override
        public void playprogress(int totleProgress, double progressPercent) {
            if (totleProgress != 0) {
                // Progress is the service fraction scaled to the total, e.g. total 200000 and
                // percent 0.25 give 50000, used both as the seek bar position and for the
                // elapsed-time text.
                int progress = (int) (totleProgress * progressPercent);
                timeTextView.setText(StringUtils.GetsongTime(progress));
                seekBar.setProgress(progress);
            }

        }

        @Override
        public void playStart() {
            startButton.setBackgroundResource(R.drawable.play_music_pause);
            // startAnimation re-attaches the animation as well as starting it, so the disk spins
            // again after playPause cancelled it.
            imageview_diskface.startAnimation(rotateAnimation);
            rotateAnimation.startNow();
        }

        @Override
        public void playPause() {
            startButton.setBackgroundResource(R.drawable.play_music_play);
            // cancel stops the spin; setFillAfter keeps the disk at its last angle.
            rotateAnimation.cancel();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playing_music);
        // Kept for the empty-playlist toast in toMusicListListener.
        context = PlayingActivity.this;
        if (MainActivity.getMainActivity() == null) {
            finishActivity();
        }
        initView();
        // The service may still be null here; every listener checks it, and startPlayListener
        // fetches it again.
        mMusicService = MyApplication.getInstance().getplayService();
        if (mMusicService != null) {
            mMusicService.SetMusicPlayChangeLisener(musicCallback);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Pulls the full state each time the screen returns to the front, on top of whatever the
        // callbacks delivered.
        initPlayerView();
    }

    public void initPlayerView() {
        if (mMusicService == null) {
            return;
        }
        musicName.setText(mMusicService.Getthisplay_songname());
        Boolean isPlay = mMusicService.GetIsPlayIng();
        if (isPlay) {
            startButton.setBackgroundResource(R.drawable.play_music_pause);
            rotateAnimation.startNow();
        } else {
            startButton.setBackgroundResource(R.drawable.play_music_play);
            rotateAnimation.cancel();
        }
        // Tracks whether a decoded cover was set, so one fallback covers a null item, missing
        // bytes and a failed decode alike.
        boolean hasCover = false;
        MusicVo_Entity item = mMusicService.GetPlayIngItem();
        if (item != null && item.getTotalProgress() != 0) {
            String text_time = StringUtils.GetsongTime(item.getTotalProgress());
            allTimeTextView.setText(text_time);
            seekBar.setMax(item.getTotalProgress());
        }
        // Elapsed time is restored only when the fraction is nonzero; at 0 the time text and bar
        // keep their current values.
        double progressPercent = mMusicService.getPercentCurrentPlay();
        if (progressPercent != 0) {
            if (item.getTotalProgress() != 0) {
                int progress = (int) (item.getTotalProgress() * progressPercent);
                timeTextView.setText(StringUtils.GetsongTime(progress));
                seekBar.setProgress(progress);
            }

        }


        if (item != null) {
            byte[] image_bs = item.getImgByteArray();
            if (image_bs != null) {
                Bitmap bmp = BitmapFactory.decodeByteArray(image_bs, 0, image_bs.length);
                bmp = ImageUtils.toRoundBitmap(bmp);
                if (bmp != null) {
                    imageview_diskface.setImageBitmap(bmp);
                    hasCover = true;
                }
            }
        }
        if (!hasCover) {
            imageview_diskface.setImageResource(R.drawable.play_backgroud);
        }

        // Modes 1, 2 and 3 select the icon; any other value leaves the icon as it is.
        if (mMusicService.getNow_mode() == 1) { //顺序播放
            iv_mode.setImageResource(R.drawable.play_mode_order);
        } else if (mMusicService.getNow_mode() == 2) { //随机播放
            iv_mode.setImageResource(R.drawable.play_mode_random);
        } else if (mMusicService.getNow_mode() == 3) { //单曲循环
            iv_mode.setImageResource(R.drawable.play_mode_single);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops the service from calling into the views of this destroyed
        // screen; it is skipped when the application or service is gone.
        if (MyApplication.getInstance() == null) return;
        if (MyApplication.getInstance().getplayService() == null) return;
        MyApplication.getInstance().getplayService().SetMusicPlayChangeLisener(null);
    }

    /**
     * Created on the first playlist tap and reused afterwards.
     */
    private PlayListPopupWindow mPlayListPopupWindow;

    /**
     * 初始化控件
     */
    private void initView() {
        relativeLayout_back = (RelativeLayout) findViewById(R.id.relativeLayout_back);
        relativeLayout_play_round = (RelativeLayout) findViewById(R.id.relativeLayout_play_round);
        textview_bofanglist = (TextView) findViewById(R.id.textview_bofanglist);
        timeTextView = (TextView) findViewById(R.id.time);
        allTimeTextView = (TextView) findViewById(R.id.allTime);
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        musicName = (TextView) findViewById(R.id.musicName);
        relativeLayout_mode = (RelativeLayout) findViewById(R.id.relativeLayout_mode);
        iv_mode = (ImageView) findViewById(R.id.iv_mode);
        imageview_diskface = (ImageView) findViewById(R.id.imageview_diskface);

        layout_up = (LinearLayout) findViewById(R.id.layout_up);
        layout_next = (LinearLayout) findViewById(R.id.layout_next);
        startButton = (ImageView) findViewById(R.id.startButton);

        textview_bofanglist = (TextView) findViewById(R.id.textview_bofanglist);
        textview_dianliukongzhi = (TextView) findViewById(R.id.textview_dianliukongzhi);
        textview_jiarugedan = (TextView) findViewById(R.id.textview_jiarugedan);
        textview_xuanzhegedan = (TextView) findViewById(R.id.textview_xuanzhegedan);

        // The \r\n splits each label over two lines.
        textview_bofanglist.setText("播放\r\n列表");
        textview_dianliukongzhi.setText("电流\r\n控制");
        textview_jiarugedan.setText("加入\r\n歌单");
        textview_xuanzhegedan.setText("选择\r\n歌单");

        // Draws this layout above its overlapping siblings.
        relativeLayout_play_round.bringToFront();

        // 电流控制点击事件提示
        textview_dianliukongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxToast.warning(getApplicationContext(), "该功能暂未开放!", Toast.LENGTH_SHORT, true).show();
            }
        });
        // 开始或者暂停
        startButton.setOnClickListener(new startPlayListener());
        // 下一首
        layout_next.setOnClickListener(new nextPlayListener());
        // 上一首
        layout_up.setOnClickListener(new upPlayListener());

        relativeLayout_back.setOnClickListener(new backListener());
        textview_bofanglist.setOnClickListener(new toMusicListListener());
        relativeLayout_mode.setOnClickListener(new modeListener());
        seekBar.setOnSeekBarChangeListener(new seekBarListener());
        initRotateAnimation();
    }

    /**
     * One full turn about the image centre every 3600 ms, repeated without end with a linear
     * interpolator, so the disk spins at a constant speed.
     */
    private void initRotateAnimation() {
        rotateAnimation = new RotateAnimation(0, 359f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3600);// 设置动画持续时间
        rotateAnimation.setRepeatCount(Animation.INFINITE); //无限循环
        rotateAnimation.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        // setAnimation only attaches it; playback events start and cancel it later.
        imageview_diskface.setAnimation(rotateAnimation);


    }

    class seekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        /**
         * Seeking happens only when the finger lifts. With max 10000 and progress 2500 the
         * fraction is 0.25; the bar is then reset from the fraction the service reports, so it
         * shows where playback actually landed.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mMusicService == null) {
                return;
            }
            int progress = seekBar.getProgress();
            int max = seekBar.getMax();
            double progressPercent = (double) progress / (double) max;
            mMusicService.setSeekToLocal(progressPercent);
            progressPercent = mMusicService.getPercentCurrentPlay();
            int newprogress = (int) (max * progressPercent);
            seekBar.setProgress(newprogress);


        }
    }


    class toMusicListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The popup is shown only for a non-empty playlist; an empty one shows a toast
            // instead.
            if (mMusicService == null) return;
            if (mMusicService.Getplaylist() == null) return;
            if (mMusicService.Getplaylist().size() != 0) {
                if (mPlayListPopupWindow == null) {
                    mPlayListPopupWindow = new PlayListPopupWindow(PlayingActivity.this);
                } else {
                    // An existing popup reloads its content before it is shown again.
                    mPlayListPopupWindow.setData();
                }
                // relativeLayout_back serves as the anchor view that supplies the window to show
                // the popup in.
                mPlayListPopupWindow.showAtLocation(relativeLayout_back,
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                Toast.makeText(context, R.string.no_playingList,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }


    class backListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PlayingActivity.this.finish();
        }
    }

    class modeListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mMusicService == null) return;
            // Taps cycle the mode 1 to 2 to 3 and back to 1, each step updating the icon and
            // showing a toast.
            if (mMusicService.getNow_mode() == 1) {
                mMusicService.setNow_mode(2);
                iv_mode.setImageResource(R.drawable.model_random);
                Toast.makeText(PlayingActivity.this, "随机播放", Toast.LENGTH_SHORT).show();
            } else if (mMusicService.getNow_mode() == 2) {
                mMusicService.setNow_mode(3);
                iv_mode.setImageResource(R.drawable.model_one_repet);
                Toast.makeText(PlayingActivity.this, "单曲循环", Toast.LENGTH_SHORT).show();
            } else if (mMusicService.getNow_mode() == 3) {
                mMusicService.setNow_mode(1);
                Toast.makeText(PlayingActivity.this, "顺序播放", Toast.LENGTH_SHORT).show();
                iv_mode.setImageResource(R.drawable.model_all_repet);
            }
        }
    }

    /**
     * 上一首点击事件
     */
    class upPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mMusicService == null) return;
            // The service picks the previous track; the new one reaches the screen through
            // playingobj.
            mMusicService.Toprev();
        }
    }

    class nextPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (mMusicService == null) return;
            // The service picks the next track; the view update arrives through playingobj.
            mMusicService.Tonext();
        }
    }

    class startPlayListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            //检查音乐播放服务
            if (mMusicService == null) {
                mMusicService = MyApplication.getInstance().getplayService();
                if (mMusicService == null) {
                    RxToast.error(getApplicationContext(), "获取音乐服务失败，请尝试重新播放!", Toast.LENGTH_SHORT, true).show();
                    return;
                }
                mMusicService.SetMusicPlayChangeLisener(musicCallback);
            }
            // State 1 pauses and state 2 resumes; any other value shows a warning toast and leaves
            // playback alone.
            int playState = mMusicService.getPlayState();
            if (playState == 1) {
                mMusicService.pause();
            } else if (playState == 2) {
                mMusicService.playContinue();
            } else {
                RxToast.warning(getApplicationContext(), "请选择播放歌曲!", Toast.LENGTH_SHORT, true).show();
            }
        }
    }


}
