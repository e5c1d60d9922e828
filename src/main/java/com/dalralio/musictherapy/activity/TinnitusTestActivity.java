/*
 * Tinnitus matching test: a background thread plays a synthesized tone into one ear while the user
 * tunes its frequency (100–16000 Hz) and level (0–90) with two seek bars and step buttons. The
 * bars' listener writes each change into the shared Audio fields, which the thread reads on every
 * sample. Media volume is forced to the stream maximum while the screen is in front; the previous
 * volume is restored in onPause. Finishing returns the chosen frequency and level, and skipping
 * returns 0.0 for both. Pausing stops the tone, and resuming restarts it.
 */
package com.dalralio.musictherapy.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralio.musictherapy.ActivityJumpManager;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.dialog.CustomDialog;
import com.dalralio.musictherapy.widget.TopBarView;
import com.vondear.rxtool.view.RxToast;

public class TinnitusTestActivity extends BaseActivity {

	/**
	 * Level range in the units shown to the user; getlevelByDB maps it to a 0..1 amplitude factor.
	 */
	private final int MAX_LEVEL = 90;
	private final int MIN_LEVEL = 0;

	/**
	 * Frequency range in Hz; the fine bar stores frequency minus MIN_FINF.
	 */
	private final int MAX_FINE = 16000;
	private final int MIN_FINF = 100;
	private double nowHz = 0;

	private TopBarView top_bar;
	private TextView tv_ear_title, tv_frequency, tv_level,view_hz_add50,view_hz_add500,view_hz_cut50,view_hz_cut500,view_level_cut5,view_level_cut1;
	private TextView view_level_add1,view_level_add5,btn_finish;
	private TextView tv_minHz, tv_maxHz, tv_minDb, tv_maxDb;

	private SeekBar fine, level;
	/**
	 * Media volume read on each resume and written back on pause, so the forced maximum applies
	 * only while this screen is in front.
	 */
	private int oldVolume = 0;
	private int currentEar;
	private Audio audio;

	/**
	 * Fraction of the stream's maximum volume to apply; 1 means full volume.
	 */
	private double baseVolume = 1;
	/**
	 * Set when onPause stops a playing tone, so onResume knows to start it again.
	 */
	private boolean isBackStartMusic = false;
	
	private static final String SHOWCASE_ID1_RIGHT = "TinnitusTest";
	private static final String SHOWCASE_ID1_LEFT = "TinnitusTestLEFT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tinnitus_test);
		findview();
		// 0 selects the left ear; any other value selects the right, both for the title and for
		// the channel panning in processAudio.
		currentEar = getIntent().getIntExtra("currentEar", 0);
		if (currentEar == 0) {
			tv_ear_title.setText(R.string.left_ear_test);
		} else {
			tv_ear_title.setText(R.string.right_ear_test);
		}
		// Audio must exist before setDefault(), because the seek-bar listener returns early while
		// audio is null and the default frequency and level would never reach it.
		audio = new Audio();
		setDefault();
		audio.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate already started the tone, and isBackStartMusic is still false then, so the
		// first resume does not start it a second time.
		oldVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
		setDefaultVolume();
		if (isBackStartMusic) {
			isBackStartMusic = false;
			if (!audio.isPlaying()) {
				audio.start();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, oldVolume,
				0); // 恢复原音量
		// stop() blocks until the audio thread has exited.
		if (audio.isPlaying()) {
			isBackStartMusic = true;
			audio.stop();
		}
	}

	/**
	 * 初始化音量
	 */
	private void setDefaultVolume() {
		AudioManager audioManager = (AudioManager) TinnitusTestActivity.this.getSystemService(Context.AUDIO_SERVICE);
		// With baseVolume 1 this is the full stream maximum, e.g. 15 of 15 steps; the cast to int
		// drops any fraction.
		double max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		double baseValue = max * baseVolume;
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (baseValue), 0); // 调至设置的音量
	}

	private void findview() {
		top_bar = (TopBarView) findViewById(R.id.top_view);
		top_bar.setTitle(getString(R.string.test_step4));
		top_bar.getIv_left().setOnClickListener(viewOnClickListener);
		top_bar.getIv_left().setVisibility(View.VISIBLE);

		top_bar.getTv_right().setVisibility(View.VISIBLE);
		top_bar.getTv_right().setText(getString(R.string.question_pass));
		top_bar.getTv_right().setOnClickListener(viewOnClickListener);
		
		tv_ear_title = (TextView) findViewById(R.id.tv_ear_title);
		tv_frequency = (TextView) findViewById(R.id.tv_frequency);
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_minHz = (TextView) findViewById(R.id.tv_minHz);
		tv_maxHz = (TextView) findViewById(R.id.tv_maxHz);
		tv_minDb = (TextView) findViewById(R.id.tv_minDb);
		tv_maxDb = (TextView) findViewById(R.id.tv_maxDb);
		view_hz_cut500 = (TextView) findViewById(R.id.view_hz_cut500);
		view_hz_cut50 = (TextView) findViewById(R.id.view_hz_cut50);
		view_hz_add50 = (TextView) findViewById(R.id.view_hz_add50);
		view_hz_add500 = (TextView) findViewById(R.id.view_hz_add500);
		view_level_cut5 = (TextView) findViewById(R.id.view_level_cut5);
		view_level_cut1 = (TextView) findViewById(R.id.view_level_cut1);
		view_level_add1 = (TextView) findViewById(R.id.view_level_add1);
		view_level_add5 = (TextView) findViewById(R.id.view_level_add5);
		btn_finish = (TextView) findViewById(R.id.btn_finish);
		
		btn_finish.setOnClickListener(viewOnClickListener);
		
		view_hz_cut500.setOnClickListener(viewOnClickListener);
		view_hz_cut50.setOnClickListener(viewOnClickListener);
		view_hz_add50.setOnClickListener(viewOnClickListener);
		view_hz_add500.setOnClickListener(viewOnClickListener);
		view_level_cut5.setOnClickListener(viewOnClickListener);
		view_level_cut1.setOnClickListener(viewOnClickListener);
		view_level_add1.setOnClickListener(viewOnClickListener);
		view_level_add5.setOnClickListener(viewOnClickListener);
		
		tv_minHz.setText(MIN_FINF + "");
		tv_maxHz.setText(MAX_FINE + "");
		tv_minDb.setText(MIN_LEVEL + "");
		tv_maxDb.setText(MAX_LEVEL + "");

		fine = (SeekBar) findViewById(R.id.fine);
		fine.setOnSeekBarChangeListener(seekBarListener);
		// Progress 0..15900 maps to 100..16000 Hz by adding MIN_FINF.
		fine.setMax(MAX_FINE - MIN_FINF);
		
		level = (SeekBar) findViewById(R.id.level);
		level.setOnSeekBarChangeListener(seekBarListener);
		level.setMax(MAX_LEVEL);
	}

	private void setDefault() {
		audio.waveform = Audio.SINE; // 正弦波
		audio.mute = false; // 不消音
		nowHz = 4000;
		// Progress 4000 - 100 = 3900. This change fires onProgressChanged, which sets
		// audio.frequency to 4000 Hz; level 50 sets the amplitude in the same way.
		fine.setProgress((int) (nowHz - MIN_FINF));
		level.setProgress(50);
	}

	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == top_bar.getIv_left().getId()) {
				finishActivity();
			}else if (v.getId() == top_bar.getTv_right().getId()){
				// Skipping reports 0.0 for both frequency and level.
				Intent intent = new Intent();
				intent.putExtra("tinnitusHZ", 0.0);
				intent.putExtra("tinnitusDB", 0.0);
				setResult(ActivityJumpManager.resultCode_ok, intent);
				TinnitusTestActivity.this.finish();
			}else if (v.getId() == R.id.btn_finish){
				Intent intent = new Intent();
				// Returns the frequency the tone is playing and the raw level progress, 0..90.
				intent.putExtra("tinnitusHZ", audio.frequency);
				intent.putExtra("tinnitusDB", (double)level.getProgress());
				setResult(ActivityJumpManager.resultCode_ok, intent);
				TinnitusTestActivity.this.finish();
			}else {
				switch (v.getId()) {
				case R.id.view_hz_cut500:
					setHzPro(-500);
					break;
				case R.id.view_hz_cut50:
					setHzPro(-50);
					break;
				case R.id.view_hz_add50:
					setHzPro(50);
					break;
				case R.id.view_hz_add500:
					setHzPro(500);
					break;
				case R.id.view_level_cut5:
					setDBPro(-5);
					break;
				case R.id.view_level_cut1:
					setDBPro(-1);
					break;
				case R.id.view_level_add1:
					setDBPro(1);
					break;
				case R.id.view_level_add5:
					setDBPro(5);
					break;
				}
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar arg0) {
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			int id = bar.getId();
			if (audio == null) {
				return;
			}
			switch (id) {
			case R.id.fine:
				nowHz = progress + MIN_FINF;
				setFrequency(nowHz);
				if (audio != null) {
					audio.frequency = nowHz;
				}
				break;
			case R.id.level:
				setLevel(progress);
				if (audio != null) {
					// e.g. progress 50 gives 10^(50/20) / 10^(90/20) = 10^-2 = 0.01 of full
					// amplitude.
					audio.level = getlevelByDB(MAX_LEVEL, progress);
				}
				break;
			}
		}
	};

	private void setDBPro(int pro) {
		// The sum is clamped to the bar range, e.g. progress 88 + 5 = 93 becomes 90. setProgress
		// then triggers the listener, which updates the tone.
		int l = pro + level.getProgress();
		if (l > level.getMax()) {
			l = level.getMax();
		}
		if (l < 0) {
			l = 0;
		}
		level.setProgress(l);

	}

	private void setHzPro(int pro) {
		// Clamped to 0..15900, e.g. 15700 + 500 = 16200 becomes 15900, that is 16000 Hz.
		int f = pro + fine.getProgress();
		if (f > fine.getMax()) {
			f = fine.getMax();
		}
		if (f < 0) {
			f = 0;
		}
		fine.setProgress(f);
	}

	private double getlevelByDB(double maxLevel, double value) {
		if (value < 0 || value > MAX_LEVEL) {
			return 0;
		} else {
			// Equals 10^((value - maxLevel) / 20): 90 gives 1.0 and 70 gives 0.1, so each 20 steps
			// below the maximum divide amplitude by ten. Values outside 0..MAX_LEVEL give silence.
			return ((Math.pow(10, (value / 20))) / (Math.pow(10, (maxLevel / 20))));
		}
	}

	/**
	 * 显示频率
	 */
	private void setFrequency(double f) {
		tv_frequency.setText((int) f + "");
	}

	private void setLevel(double l) {
		tv_level.setText((int) l + "");
	}

	private void showQuitDailog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(getString(R.string.quit_test));
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finishActivity();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog dialog = builder.create();
		builder.setMessageGravity();
		dialog.setCancelable(false);
		dialog.show();

	}

	/**
	 * Tone generator running on its own thread. The UI thread writes waveform, frequency, level
	 * and mute, and the thread reads them between samples; clearing thread is the signal that ends
	 * the loop.
	 */
	protected class Audio implements Runnable {
		protected static final int SINE = 0;
		protected static final int SQUARE = 1;
		protected static final int SAWTOOTH = 2;

		protected int waveform;
		protected double frequency = 440;
		protected double level = 16384;
		protected boolean mute;
		protected Thread thread;
		private boolean isStarting = false;
		private AudioTrack audioTrack;

		/**
		 * Each call creates a new thread; isStarting is only a flag and does not track whether
		 * that thread is still running.
		 */
		protected void start() {
			thread = new Thread(this, "Audio");
			thread.start();
			isStarting = true;
		}

		protected void stop() {
			// Clearing thread makes the loop in processAudio exit after its current buffer write.
			// The caller then yields until the old thread has finished and released the track.
			Thread t = thread;
			thread = null;
			isStarting = false;
			// Wait for the thread to exit
			while (t != null && t.isAlive())
				Thread.yield();
		}

		protected boolean isPlaying() {
			return isStarting;
		}

		public void run() {
			processAudio();
		}

		protected void processAudio() {
			int sampleRate = AudioTrack.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC);
			int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			// 取第一个大于最小缓冲区的大小，都不满足时为0
			int bufferSize = 0;
			for (int i : new int[] { 1024, 2048, 4096, 8192, 16384, 32768 }) {
				if (i > minSize) {
					bufferSize = i;
					break;
				}
			}
			// Phase step per Hz at this sample rate, e.g. at 44100 samples/s a 4000 Hz tone
			// advances the phase by about 0.57 rad per sample.
			final double k = 2.0 * Math.PI / sampleRate;
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			if (audioTrack == null)
				return;
			if (!(audioTrack.getState() == AudioTrack.STATE_INITIALIZED)) {
				audioTrack.release();
				return;
			}
			// Sends the tone to the left channel only for ear 0, otherwise to the right channel
			// only.
			if (currentEar == 0) {
				audioTrack.setStereoVolume(1, 0);
			} else {
				audioTrack.setStereoVolume(0, 1);
			}
			audioTrack.play();
			double a = 0, f = frequency, l = 0;
			short[] sample = new short[bufferSize];
			// Refills and writes a whole buffer each pass; frequency and level changes therefore
			// reach the output with at most about one buffer of delay.
			while (thread != null) {
				for (int i = 0; i < sample.length; i++) {
					// Both frequency and amplitude move 1/4096 of the remaining gap per sample, so
					// steps glide instead of clicking. Because l starts at 0, each start fades in.
					// The amplitude target is level × 16384, so a level of 1.0 peaks at 16384,
					// inside the 16-bit range.
					f += (frequency - f) / 4096;
					l += ((mute ? 0 : level) * 16384 - l) / 4096;
					double da = k * f;
					// Once the phase passes π it is pulled back by 2π, which keeps it near -π..π
					// so the square wave can use its sign and the sawtooth can use a/π.
					if (a < Math.PI)
						a += da;
					else
						a += da - 2 * Math.PI;
					switch (waveform) {
					case SINE:
						sample[i] = (short) Math.round(l * Math.sin(a));
						break;
					case SQUARE:
						sample[i] = (short) (a > 0 ? +l : -l);
						break;
					case SAWTOOTH:
						sample[i] = (short) Math.round(a / Math.PI * l);
						break;
					}
				}
				audioTrack.write(sample, 0, sample.length);
			}
			audioTrack.stop();
			audioTrack.release();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting audio to null makes the seek-bar listener ignore any later progress events.
		if (audio != null) {
			audio.stop();
			audio = null;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showQuitDailog();
			return true;
		}
		// Volume keys are swallowed and the stream is reset to the test volume, so the level set
		// on the bar keeps meaning the same loudness.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			RxToast.warning(getApplicationContext(), getString(R.string.do_not_change_volume), Toast.LENGTH_SHORT, true).show();
			setDefaultVolume();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			RxToast.warning(getApplicationContext(), getString(R.string.do_not_change_volume), Toast.LENGTH_SHORT, true).show();
			setDefaultVolume();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
