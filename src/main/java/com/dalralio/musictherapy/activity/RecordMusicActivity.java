/*
 * Records short audio takes into a MusicTherapy_Record folder on external storage, lists the saved
 * .mp3 clips, and lets the user play, save and pick one. One click listener drives recording. Each
 * take is named from a millisecond value and handed to SoundMeter. It stops on a second click, on
 * a 30-second CountDownTimer, or on leaving the screen. The latest finished but unsaved take is
 * held in recordingfile: saving adds it to the list and selects it, and leaving deletes it. Edit
 * mode and the selected index are static fields on RecordMusicAdapter, shared with the list
 * adapter, and on exit the chosen clip's path goes into the result Intent.
 */
package com.dalralio.musictherapy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.adapter.RecordMusicAdapter;
import com.dalralio.musictherapy.utils.SoundMeter;
import com.dalralio.musictherapy.widget.LoadTipView;
import com.dalralio.musictherapy.widget.TopBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecordMusicActivity extends BaseActivity implements AdapterView.OnItemClickListener,RecordMusicAdapter.RecordMusicCallback{
	private TopBarView top_bar;
	private TextView view_right, tv_time, tv_record, tv_record_tip;
	private ImageView iv_top_left, iv_record, iv_play, iv_save;
	private ListView lv_list;
	private SoundMeter mSensor;
	private Handler mHandler = new Handler();
	/**
	 * The storage directory itself, not a clip; created in onCreate if missing.
	 */
	private File file;
	private MediaPlayer mediaPlayer;
	private long startVoiceT;
	/**
	 * Name of the current take, used to rebuild its File once recording stops.
	 */
	private String voiceName = "";
	private MyCount limitTimer=null;
	/**
	 * Counted down one second per tick by MyCount and used to show elapsed time.
	 */
	private long time; 														// 剩余的录制时间
	/**
	 * True from a start click until the take is stopped by a click, the timer or leaving.
	 */
	private boolean recording = false;
	private RecordMusicAdapter adapter;
	/**
	 * Saved clips shown by the adapter; RecordMusicAdapter.choose indexes into it.
	 */
	private List<File> list = new ArrayList<File>();
	/**
	 * Finished take not yet saved; null before the first take and after a save. Deleted when a new
	 * take starts or the screen closes.
	 */
	private File recordingfile = null;
	private LoadTipView loadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordmusic_activity);
		findview();

		// The folder must exist before get_date lists it; mkdirs also creates missing parents.
		file = new File(Environment.getExternalStorageDirectory() + "/"
				+ "MusicTherapy_Record");

		if (!file.exists()) {
			file.mkdirs();
		}
		get_date();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Handling only ACTION_DOWN runs this cleanup once per press, not again on release.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			// A take still recording stops here and counts as unsaved.
			if (recording) {
				stopRecording();
				recordingfile = new File(file.getAbsoluteFile(), voiceName);
			}
			// 删除没有保存的录音
			if (recordingfile != null && recordingfile.exists()) {

				recordingfile.delete();
			}
			// 如果有选中文件则返回录音文件路径
			if (list.size() != 0) {

				File file = list.get(RecordMusicAdapter.choose);
				if (file.exists()) {

					Intent data = new Intent();
					data.putExtra("ischoose", true);
					data.putExtra("record_uri", file.getAbsolutePath());
					// The code is RESULT_CANCELED even when a clip is chosen, so the caller must
					// read the ischoose extra.
					setResult(Activity.RESULT_CANCELED, data);
				}
			}
			mediaPlayer_stop();
			finishActivity();
			// Returning true consumes the key, so finishing happens only through finishActivity.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void findview() {
		top_bar = (TopBarView) findViewById(R.id.top_bar);
		top_bar.setTitle(getString(R.string.recordmusic));

		view_right = top_bar.getTv_right();
		view_right.setText("编辑");
		// Edit mode is static, so it is reset here or it would carry over from a previous visit.
		RecordMusicAdapter.isedit = false;
		view_right.setVisibility(View.VISIBLE);
		view_right.setOnClickListener(viewOnClickListener);
		view_right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		view_right.setTextColor(Color.parseColor("#939393"));

		iv_top_left = top_bar.getIv_left();
		iv_top_left.setImageResource(R.drawable.back);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(viewOnClickListener);

		mSensor = new SoundMeter();

		iv_play = (ImageView) findViewById(R.id.iv_play);
		iv_play.setOnClickListener(viewOnClickListener);

		iv_save = (ImageView) findViewById(R.id.iv_save);
		iv_save.setOnClickListener(viewOnClickListener);
		// Save stays disabled until a take has finished.
		iv_save.setEnabled(false);

		tv_time = (TextView) findViewById(R.id.tv_time);

		tv_record = (TextView) findViewById(R.id.tv_record);

		tv_record_tip = (TextView) findViewById(R.id.tv_record_tip);

		iv_record = (ImageView) findViewById(R.id.iv_record);

		lv_list = (ListView) findViewById(R.id.lv_list);

		adapter = new RecordMusicAdapter(this, list);
		lv_list.setOnItemClickListener(this);
		lv_list.setAdapter(adapter);

		tv_record.setOnClickListener(viewOnClickListener);

		loadView = (LoadTipView) findViewById(R.id.loadView);
		loadView.setCanLoadAgain(false);
		loadView.setEmptyCanPullRefresh(true);
		loadView.setRelevanceView(lv_list);// 与LIstView关联
	}

	private void get_date() {
		if (file.isDirectory()) {
		
			File[] fileArr = file.listFiles();

			// An empty folder shows the empty hint instead of the list.
			if (fileArr.length == 0) {

				loadView.showEmpty("暂无相关音频\n快去创建个性录音吧！",
						R.drawable.default_luyin);
			} else {
				loadView.hide();

				for (int i = 0; i < fileArr.length; i++) {

					File f = fileArr[i];
					// Only regular files ending in .mp3 are listed.
					if (f.isFile() && f.getName().endsWith(".mp3")) {
						list.add(f);
					}
				}
			}
			// choose is static and outlives this screen, so it is clamped: for example, choose 2
			// with one clip becomes 0.
			if (RecordMusicAdapter.choose >= list.size()) RecordMusicAdapter.choose = 0;
		}
	}

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The back icon stops playback first, then runs the same cleanup as the back key.
			if (v.getId() == top_bar.getIv_left().getId()) {// 返回
				mediaPlayer_stop();
				if (recording) {
					stopRecording();
					recordingfile = new File(file.getAbsoluteFile(), voiceName);
				}
				// 删除没有保存的录音
				if (recordingfile != null && recordingfile.exists()) {

					recordingfile.delete();
				}
				// 如果有选中文件则返回录音文件路径
				if (list.size() != 0) {

					File file = list.get(RecordMusicAdapter.choose);
					if (file.exists()) {

						Intent data = new Intent();
						data.putExtra("ischoose", true);
						data.putExtra("record_uri", file.getAbsolutePath());
						setResult(Activity.RESULT_CANCELED, data);
					}
				}

				finishActivity();
			} else if (v.getId() == iv_play.getId()) {// 播放录音

				showPressed(iv_play);

				// An unsaved take is played in preference to the selected saved clip.
				if (recordingfile != null) {

					if (recordingfile.exists()) {

						playClip(recordingfile);
					}
				} else {

					if (list.size() == 0) {

						return;
					}
					File file = list.get(RecordMusicAdapter.choose);
					if (file.exists()) {

						playClip(file);
					}
				}
			} else if (v.getId() == tv_record.getId()) {// 开始/停止录制

				// Counts saved clips only; once there are three, a new take can't start.
				if (list.size() == 3) {
					Toast.makeText(RecordMusicActivity.this, "录音数量不能超过3个",
							Toast.LENGTH_SHORT).show();
					return;
				}
				showRecordPressed();
				mediaPlayer_stop();
				// Discards the previous unsaved take before starting another. On a stop click this
				// file was already deleted at start, so nothing is removed.
				if (recordingfile != null && recordingfile.exists()) {

					recordingfile.delete();
				}
				if (recording == false) {

					if (Environment.getExternalStorageDirectory().exists()) {

						recording = true;
						iv_save.setEnabled(false);
						iv_play.setEnabled(false);

						go_recording();
					} else {
						Toast.makeText(RecordMusicActivity.this, "没有SD卡",
								Toast.LENGTH_LONG).show();
					}

				} else {
					recording = false;
					iv_save.setEnabled(true);
					iv_play.setEnabled(true);

					stopRecording();
					// Rebuilds the File from the folder and voiceName so play and save can reach
					// the finished take.
					recordingfile = new File(file.getAbsoluteFile(), voiceName);
				}
			} else if (v.getId() == view_right.getId()) {

				// Flips the shared edit flag and its label; notifyDataSetChanged redraws the rows
				// in the new mode.
				if (RecordMusicAdapter.isedit == false) {

					view_right.setText("取消");
					RecordMusicAdapter.isedit = true;
				} else {

					view_right.setText("编辑");
					RecordMusicAdapter.isedit = false;
				}
				adapter.notifyDataSetChanged();
			} else if (v.getId() == iv_save.getId()) {// 保存录音

				showPressed(iv_save);

				if (iv_save.isClickable()) {

					// Nothing to save until a take has finished.
					if (recordingfile == null) {
						return;
					}

					File savedFile = recordingfile;

					if (savedFile.exists()) {

						list.add(savedFile);

						// The new clip becomes the selection: with two clips already listed,
						// choose becomes 2.
						RecordMusicAdapter.choose = list.size() - 1;

						if (loadView.isShown()) {

							loadView.hide();
						}
						adapter.notifyDataSetChanged();
						// Clearing this keeps later back or record clicks from deleting the saved
						// file.
						recordingfile = null;
					}

					// Resets the time and status display for the next take.
					tv_time.setText("00:00:00/00:00:30");
					tv_record_tip.setText("准备录制");
					Drawable drawable = getResources().getDrawable(
							R.drawable.point_red);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					tv_record_tip.setCompoundDrawables(drawable, null, null,
							null);

				}
			}
		}
	};

	private void start(String name) {
		mSensor.start(name);

	}

	private void stopRecording() {
		tv_record.setText("录音");
		tv_record_tip.setText("完成录制");
		Drawable drawable = getResources().getDrawable(R.drawable.point_yellow);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_record_tip.setCompoundDrawables(drawable, null, null, null);
		// limitTimer stays null until limit_time first runs.
		if (limitTimer!=null) {
			limitTimer.cancel();
		}
		stop();
	}

	protected void limit_time() {
		// A 30-second limit in one-second ticks.
		time = 30 * 1000l;
		limitTimer = new MyCount(time, 1000l);// 30秒
		limitTimer.start();
	}

	/*** 倒计时器 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Same end-of-take steps as a manual stop, with the display set to the full 30
			// seconds.
			tv_time.setText("00:00:30/00:00:30");
			recording = false;
			iv_save.setEnabled(true);
			iv_play.setEnabled(true);
			stopRecording();
			recordingfile = new File(file.getAbsoluteFile(), voiceName);

		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Elapsed time is 30000 minus time: after five ticks time is 25000 and the label reads
			// 00:00:05/00:00:30.
			time = time - 1000l;
			tv_time.setText(formatLongToTimeStr(30 * 1000l - time)
					+ "/00:00:30");

		}
	}

	/** 将毫秒值转换为 小时:分:秒 的格式 */
	private static String formatLongToTimeStr(Long l) {
		int hour = 0;
		int minute = 0;
		int second = 0;
		// Example: 90000 ms gives 90 seconds, split into 1 minute and 30 seconds, so the result is
		// 00:01:30.
		second = l.intValue() / 1000; // 秒
		if (second > 60) {
			minute = second / 60; // 分
			second = second % 60;
		}
		if (minute > 60) {
			hour = minute / 60; // 小时
			minute = minute % 60;
		}
		return getTwoLength(hour) + ":" + getTwoLength(minute) + ":"
				+ getTwoLength(second);
	}

	private static String getTwoLength(final int data) {
		// Pads single digits: 7 becomes "07".
		if (data < 10) {
			return "0" + data;
		} else {
			return "" + data;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void stop() {
		// Drops any pending mSleepTask before stopping the meter.
		mHandler.removeCallbacks(mSleepTask);
		mSensor.stop();
	}

	private Runnable mSleepTask = new Runnable() {
		@Override
		public void run() {
			stop();
		}
	};

	/**
	 * 停止播放试听音乐
	 */
	protected void mediaPlayer_stop() {
		if (mediaPlayer != null) {
			boolean isPlaying = false;
			try {
				// An IllegalStateException here is treated as not playing.
				isPlaying = mediaPlayer.isPlaying();
			} catch (IllegalStateException e) {
			}
			if (isPlaying) {

				// The player is released and cleared only when it was playing.
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	protected void showPressed(final ImageView iv) {

		// Shows the pressed image, then restores it 300 ms later on the main-thread Handler.
		iv.setImageResource(R.drawable.btn_small_pre);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				iv.setImageResource(R.drawable.btn_small);
			}
		}, 300);
	}

	protected void showRecordPressed() {
		iv_record.setImageResource(R.drawable.btn_luyin_pre);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				iv_record.setImageResource(R.drawable.btn_luyin);
			}
		}, 300);
	}

	protected void go_recording() {

		// The 30-second timer starts 300 ms after the recorder, so the count trails the recording
		// slightly.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				limit_time();
			}
		}, 300);
		tv_record.setText("停止");
		tv_record_tip.setText("正在录制");
		Drawable drawable = getResources().getDrawable(R.drawable.point_green);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv_record_tip.setCompoundDrawables(drawable, null, null, null);

		// The file name comes from the current thread's time in milliseconds plus .mp3.
		startVoiceT = SystemClock.currentThreadTimeMillis();
		voiceName = startVoiceT + ".mp3";
		start(voiceName);

	}

	protected void playClip(File recordFile) {
		// Stops any clip that is already playing before a new player is created.
		mediaPlayer_stop();

		mediaPlayer = MediaPlayer.create(this,
				Uri.parse(recordFile.getAbsolutePath()));
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				// Frees the player once the clip ends.
				mediaPlayer.reset();
				mediaPlayer.release();

			}
		});
		mediaPlayer.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In edit mode a tap leaves the selection unchanged but still plays the clip.
		if (RecordMusicAdapter.isedit == false) {
			RecordMusicAdapter.choose = position;
			adapter.notifyDataSetChanged();
		}
		File f = list.get(position);
		if (f.exists()) {

			playClip(f);
		}
	}

	@Override
	public void update() {
		// Adapter callback; shows the empty hint once the list has no clips left.
		if (list.size() == 0) {
			loadView.showEmpty("暂无相关音频\n快去创建个性录音吧！",
					R.drawable.default_luyin);
		}
		adapter.notifyDataSetChanged();
	}

}
