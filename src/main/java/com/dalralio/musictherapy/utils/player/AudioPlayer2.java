/*
 * Plays one MP3 file at a time through a single shared `AudioTrack`. Each file is decoded frame by
 * frame with the JLayer `Decoder`, optionally notch-filtered per ear with minim's `NotchFilter`,
 * and written out as 16-bit stereo PCM at 44100 Hz. `play()` hands a `MusicRunnable` to a
 * background `HandlerThread`. That runnable reports progress, end of file and failure back through
 * `commonMessageHandler`, which calls the registered callbacks. Filter ranges are copied into a
 * runnable's filters only when it is built, so call `setNotchFilterHz` before `play()`. The enable
 * flags, `mPlayState` and the volume settings stay shared and are read live from both threads.
 */
package com.dalralio.musictherapy.utils.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dalralio.musictherapy.MyApplication;
import com.dalralio.musictherapy.utils.DateTimeUtil;

import ddf.minim.effects.NotchFilter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class AudioPlayer2 {
	private static AudioPlayer2 instance;
	private AudioManager mAudioManager;
	private AudioTrack mAudioTrack;

    private AudioPlayerProgressCallback mProgressCallback;
    
	/**
	 * Used both for the track and for the notch filters, so every decoded frame is played and
	 * filtered as if it were at this rate.
	 */
	private final int SAMPLE_RATE = 44100;

	private boolean isFilterLeft = false;
	private boolean isFilterRight = false;

	/**
	 * Center frequency and bandwidth in Hz, derived from a min/max pair by `setNotchFilterHz`;
	 * each `MusicRunnable` builds its filters from the values present at its construction.
	 */
	private int filterLeftCenterHz = 0;
	private int filterLeftBandWidth = 0;
	private int filterRightCenterHz = 0;
	private int filterRightBandWidth = 0;

	/**
	 * Hearing levels kept in 0..90 by `setMusicDb`; the gains below hold 1 for the louder ear and
	 * a ratio for the quieter one.
	 */
	private int dbLeft = 50;
	private int dbRight = 50;
	private float volumeLeft = 1.0f;
	private float volumeRight = 1.0f;
	/**
	 * System `STREAM_MUSIC` index applied at the start of every `playRun`, from the louder ear's
	 * level scaled onto the stream's maximum.
	 */
	private int audioManagerVolume = 0;

	/**
	 * Created lazily by `play()` on its own `HandlerThread`; all decoding and file closing run on
	 * that thread in posting order.
	 */
	private Handler musicTreadHandler;
	private MusicRunnable musicRunnable;
	
	/**
	 * Written by both the caller thread and the play thread.
	 */
	private int mPlayState = PlayState.PLAY_STATE_NO_PLAY;

	private AudioPlayer2() {
		createAudioTrack();

		this.dbLeft = 50;
		this.dbRight = 50;

		this.mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		int volumeMax = this.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// With the default 50 dB and a stream maximum of 15, this gives (int)(50 / 90.0 * 15) = 8.
		this.audioManagerVolume =  (int) (dbLeft / 90.0 * volumeMax);
	}

	private void createAudioTrack() {
		// The minimum buffer size is used directly as the streaming buffer size.
		int playBufSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, playBufSize, AudioTrack.MODE_STREAM);
	}

	/**
	 * Synchronized so that concurrent first calls still create only one player.
	 */
	public static synchronized AudioPlayer2 getInstance() {
		if (instance == null) {
			instance = new AudioPlayer2();
		}
		return instance;
	}

	private AudioPlayerCallback audioCallback = null;

	public void setAudioPlayerCallback(AudioPlayerCallback audioCallback) {
		this.audioCallback = audioCallback;
	}

	private final int what_play_over = 0x001;
	private final int what_play_pause = 0x002;
	private final int what_play_error = 0x003;
    private final int what_update_progress = 0x004;
	/**
	 * The no-argument `Handler` binds to the looper of the thread that constructs the singleton,
	 * so callbacks are delivered on that thread.
	 */
	@SuppressLint("HandlerLeak")
    private Handler commonMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
		    case what_update_progress:
		        // `playRun` sends the first progress message; this case reschedules itself once a
		        // second until the state leaves PLAYING, and `playRun` also removes any pending
		        // ones when its loop ends.
		        double percent = getPercentCurrentPlay();
		        if(mProgressCallback != null){
		             mProgressCallback.playprogress(percent);
		        }
		        
		        // keep reporting progress every second while playing
		        if(mPlayState == PlayState.PLAY_STATE_PLAYING){
		             this.sendEmptyMessageDelayed(what_update_progress, 1000);
		        }
		        
		       break;
			case what_play_over:
				if (audioCallback != null) {
					audioCallback.playOver();
				}
				break;
			case what_play_pause:

				break;
			case what_play_error:
				if (audioCallback != null) {
					audioCallback.playFail();
				}
				break;
			}
		}

	};

	/**
	 * 音乐进度接口
	 * 
	 * @param callback
	 */
	public void setPlayProgressListener(AudioPlayerProgressCallback callback) {
	       this.mProgressCallback = callback;
	}

	/**
	 * Starts the given file from its beginning, replacing any current runnable.
	 */
	public void play(String fileUrl) {
		if (musicTreadHandler == null) {
			HandlerThread handlerSubThread = new HandlerThread("musicTreadThread");
			handlerSubThread.start();
			musicTreadHandler = new Handler(handlerSubThread.getLooper());
		}

		// The cleared flag makes the old loop exit before its next frame. Because the looper is
		// single-threaded, the posted closer runs only after that loop returns.
		if (musicRunnable != null) {
			musicRunnable.mThreadRuning = false;
			musicTreadHandler.removeCallbacks(musicRunnable);
			musicTreadHandler.post(musicRunnable.closer);
		}

		// The constructor opens the file on the calling thread and snapshots the current filter
		// settings.
		musicRunnable = new MusicRunnable(fileUrl);
		musicRunnable.mThreadRuning = true;
		musicTreadHandler.post(musicRunnable);
		
	}
	
	/**
	 * Reposts the same runnable, so decoding continues from the stream's current position with the
	 * same decoder and filters; the volume settings are reapplied.
	 */
	public void PlayContinue(){
		if(mPlayState == PlayState.PLAY_STATE_PAUSE){
			if (musicTreadHandler != null ) {
				if(musicRunnable != null){
					musicRunnable.mThreadRuning = true;
					musicTreadHandler.post(musicRunnable);
				}
			}
		}
	}
	
	/**
	 * Ignored when nothing has been played or after `stop`/`release`.
	 */
	public void SetSeekToLocal(double percent){
		if(musicRunnable != null){
		   musicRunnable.SetSeekToLocal(percent);
		}
	}

	/**
	 * Only clears the flag. The loop finishes its current frame and then, because the state is not
	 * NO_PLAY, records PAUSE.
	 */
	public void pause() {
		if(mPlayState == PlayState.PLAY_STATE_PLAYING){
			if (musicTreadHandler != null) {
				if(musicRunnable != null){
					musicRunnable.mThreadRuning = false;
					musicTreadHandler.removeCallbacks(musicRunnable);
				}
			}
		} 
	}

	public void stop() {
		// Set before the flag is cleared so that the loop's exit path keeps NO_PLAY instead of
		// reporting a pause.
		mPlayState = PlayState.PLAY_STATE_NO_PLAY;
		if(musicRunnable != null){
			musicRunnable.mThreadRuning = false;
			// A non-null runnable implies the handler exists, because `play()` creates the handler
			// first.
			musicTreadHandler.post(musicRunnable.closer);
		}
		
		if (musicTreadHandler != null) {
			musicTreadHandler.removeCallbacks(musicRunnable);
			musicRunnable = null;
		}
	}
	
	/**
	 * Quits the looper once the file is closed; the next play() builds a fresh HandlerThread.
	 */
	public void release(){
	       mPlayState = PlayState.PLAY_STATE_NO_PLAY;
	        
	        if(musicRunnable != null){
	            musicRunnable.mThreadRuning = false;
	            musicTreadHandler.post(musicRunnable.closer);
	        }
	        
	        if (musicTreadHandler != null) {
	            musicTreadHandler.removeCallbacks(musicRunnable);
	            // `quitSafely` still runs the closer posted just above, since it was already due,
	            // before the looper stops.
	            musicTreadHandler.getLooper().quitSafely();
	            musicTreadHandler = null;
	            musicRunnable = null;
	        }
	}
	
	public int getPlayState() {
		return mPlayState;
	}

	public boolean isFilterLeft() {
		return isFilterLeft;
	}

	public boolean isFilterRight() {
		return isFilterRight;
	}

	/**
	 * 取消左耳滤波
	 */
	public void setNoFilterLeft() {
		this.isFilterLeft = false;
	}

	/**
	 * 取消右耳滤波
	 */
	public void setNoFilterRight() {
		this.isFilterRight = false;
	}

	/**
	 * Each ear is validated separately; an invalid pair turns that ear's filter off but leaves its
	 * stored center and width unchanged. The flags take effect on the running loop at its next
	 * frame.
	 */
	public void setNotchFilterHz(int leftmin, int leftmax, int Rightmin, int Rightmax) {

		if (isParameterTrue(leftmin, leftmax)) {
			isFilterLeft = true;
			this.setLeftBandPassHz(leftmin, leftmax);
		} else {
			isFilterLeft = false;
		}

		if (isParameterTrue(Rightmin, Rightmax)) {
			isFilterRight = true;
			this.setRightBandPassHz(Rightmin, Rightmax);
		} else {
			isFilterRight = false;
		}
		
	}


	/**
	 * Example: 1000..3000 gives width 2000 and center 2000. With 1000..2001, integer halving gives
	 * width 1001 and center 1500.
	 */
	private boolean setLeftBandPassHz(int min, int max) {
		this.filterLeftBandWidth = max - min;
		this.filterLeftCenterHz = min + filterLeftBandWidth / 2;
		return true;
	}


	private boolean setRightBandPassHz(int min, int max) {
		this.filterRightBandWidth = max - min;
		this.filterRightCenterHz = min + filterRightBandWidth / 2;

		return true;
	}


	/**
	 * Rebuilds min and max from the center and half-width, whether or not the filter is enabled. A
	 * stored 1500/1001 returns {1000, 2000}.
	 */
	public int[] getFilterLeftRange() {
		int result[] = new int[] { 0, 0 };
		int bandbase = filterLeftBandWidth / 2;
		result[0] = filterLeftCenterHz - bandbase;
		result[1] = filterLeftCenterHz + bandbase;
		return result;
	}


	public int[] getFilterRightRange() {
		int result[] = new int[] { 0, 0 };
		int bandbase = filterRightBandWidth / 2;
		result[0] = filterRightCenterHz - bandbase;
		result[1] = filterRightCenterHz + bandbase;
		return result;
	}

	/**
	 * Clamps both levels to 0..90. The louder ear sets the system volume and the quieter ear gets
	 * a gain ratio, applied at the next start or resume. Example with a stream maximum of 15: left
	 * 60 and right 30 give gains 1 and 0.5 and system volume 10. Equal levels, including both 0,
	 * take the first branch, so no division by zero occurs.
	 */
	public void setMusicDb(int left, int right) {
		if (left <= 0) {
			left = 0;
		}

		if (left > 90) {
			left = 90;
		}

		if (right <= 0) {
			right = 0;
		}

		if (right > 90) {
			right = 90;
		}

		this.dbLeft = left;
		this.dbRight = right;

		int volumeMax = this.mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		if (this.dbLeft == this.dbRight) {
			volumeLeft = 1;
			volumeRight = 1;
			this.audioManagerVolume = (int) (dbLeft / 90.0 * volumeMax);
		} else if (this.dbLeft > this.dbRight) {
			volumeLeft = 1f;
			volumeRight = this.dbRight / (float) this.dbLeft;
			this.audioManagerVolume = (int) (dbLeft / 90.0 * volumeMax);
		} else {
			volumeRight = 1f;
			volumeLeft = this.dbLeft / (float) this.dbRight;
			this.audioManagerVolume = (int) (dbRight / 90.0 * volumeMax);
		}
	}

	/**
	 * left db
	 * 
	 * @return
	 */
	public int getLeftDb() {
		return this.dbLeft;
	}


	/**
	 * right db
	 * 
	 * @return
	 */
	public int getRightDb() {
		return this.dbRight;
	}
	
	/**
	 * get Percent Current Play
	 * 
	 * @return 0.0 - 1.0
	 */
	public double getPercentCurrentPlay(){
		if(musicRunnable != null){
			return musicRunnable.getPercentCurrentPlay();
		}else{
			return 0;
		}
	}

	/**
	 * Accepts min >= 0, max > 0 and max >= min; min == max passes with a bandwidth of 0.
	 */
	private boolean isParameterTrue(int min, int max) {
		if (max > 0 && min >= 0) {
			return max >= min;
		}
		return false;
	}

	/**
	 * Owns the decoder, the buffered file stream and the two filters for one file. It can be
	 * posted again after a pause and continues from the same stream position.
	 */
	class MusicRunnable implements Runnable {
		private Decoder mDecoder;
		/**
		 * Checked before each frame is read; cleared by `pause`, `stop`, `release` and a newer
		 * `play`.
		 */
		public boolean mThreadRuning = true;
		private BufferedInputStream inputStream;
		private Bitstream bitstream;
		private NotchFilter notchLeft;
		private NotchFilter notchRight;

		private boolean isPrepare = false;

		/**
		 * Progress is measured in bytes of the MP3 file, advanced by each frame header's size and
		 * by seeks.
		 */
		private long fileTotalByte = 0;
		private long currentByte = 0;
		
		/**
		 * When true, every PCM buffer written to the track is also saved to a .pcm file as
		 * big-endian shorts via `DataOutputStream`.
		 */
		private boolean isSaveFilterMusic = false;
		private DataOutputStream dos;
		
		public MusicRunnable(String fileUrl) {
			isPrepare = setPlayResource(fileUrl);
		}

		/**
		 * Closes the file. Posted to the looper thread by play(), stop() and release() when they
		 * drop this runnable, so it runs after the loop has left.
		 */
		final Runnable closer = new Runnable() {
			@Override
			public void run() {
				try {
					if (bitstream != null) {
						bitstream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		@Override
		public void run() {
			if (isPrepare) {
				playRun();
			} else {
				sendErrorPlayMessage("Prepare Resource error!");
			}
		}

		/**
		 * Example: 2,500,000 of 5,000,000 bytes read gives 0.5; the result is held within 0..1.
		 */
		public double getPercentCurrentPlay() {
			if (currentByte == 0 || fileTotalByte == 0) {
				return 0;
			} else {
				double temp = currentByte / (double) fileTotalByte;
				if(temp < 0){
					temp = 0;
				}else if(temp > 1){
					temp = 1;
				}
				return temp;
			}
		}
		
		/**
		 * Returns the new byte position, or -1 when there is no file, the percent is outside 0..1,
		 * or an I/O error occurs. Example: for 4,000,000 bytes and 0.25, the target is 1,000,000.
		 * From 3,000,000 the stream is reset to its start and skips 1,000,000. `skip` may move
		 * fewer bytes, so `currentByte` follows the count actually skipped.
		 */
		public long SetSeekToLocal(double percent){
			if(fileTotalByte == 0
					||  percent < 0 || percent > 1){
				return -1;
			}
			
			if(inputStream == null){
				return -1;
			}
			long temp = (long) (fileTotalByte * percent);
			       
			try {
				if(temp > currentByte){
					long skip = temp - currentByte;
					skip = inputStream.skip(skip);
					currentByte += skip;
					return currentByte;
				}else{
					// rewind to the mark set at the file start, then skip forward
					inputStream.reset();
					long skip = inputStream.skip(temp);
					currentByte = skip;
					return currentByte;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}

		}

		/**
		 * Returns false when the file does not exist or cannot be opened, which makes `run()`
		 * report an error instead of playing.
		 */
		private boolean setPlayResource(String fileUrl) {
			notchLeft = new NotchFilter(filterLeftCenterHz, filterLeftBandWidth, SAMPLE_RATE);
			notchRight = new NotchFilter(filterRightCenterHz, filterRightBandWidth, SAMPLE_RATE);
			mDecoder = new Decoder();
			try {
				File music = new File(fileUrl);
				if (!music.exists()) {
					return false;
				}
				
				this.fileTotalByte = music.length();
				this.currentByte = 0;
				
				inputStream = new BufferedInputStream(new FileInputStream(music));
				
				// A read limit of the full file length keeps the mark valid however far playback
				// has read, so `reset()` in a seek can always return to byte 0.
				inputStream.mark((int) (fileTotalByte));
				
				
				bitstream = new Bitstream(inputStream);
				
				if(isSaveFilterMusic){
					File file_pcm = null;
					try {
						File filedir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/save/");
						filedir.mkdirs();
						// The name comes from the current month, day, hour and minute, so a second
						// save within the same minute replaces the earlier file.
						file_pcm = new File(filedir, "sf_"+DateTimeUtil.GetNowTime("MMdd_HHmm")+".pcm");
						
						if(file_pcm.exists()){
							file_pcm.delete();
						}
						
						file_pcm.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
					
					dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file_pcm)));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} 

			return true;
		}

		/**
		 * Runs on the looper thread.
		 */
		private synchronized void playRun() {

			if (bitstream == null) {
				sendErrorPlayMessage("playRun() bitstream == null");
				return;
			}

			// Reapplied on every start and resume, so volume changes made with `setMusicDb` during
			// a pause are picked up here.
			if (mAudioManager != null) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManagerVolume, 0);
				mAudioTrack.setStereoVolume(volumeLeft, volumeRight);
			}

			mAudioTrack.play();
			// The state is set before the first progress message so that the handler's PLAYING
			// check keeps rescheduling it.
			mPlayState = PlayState.PLAY_STATE_PLAYING;
			commonMessageHandler.sendEmptyMessage(what_update_progress);
			int frameCount = Integer.MAX_VALUE;
			Header h;
			SampleBuffer output;
			float[][] channelData;
			try {
				// The flag is tested before `readFrame`, so a cleared flag does not consume the
				// next frame.
				for (; mThreadRuning && frameCount-- > 0 && (h = bitstream.readFrame()) != null;) {
					currentByte += h.framesize;
					output = (SampleBuffer) mDecoder.decodeFrame(h, bitstream);
					// 获取PCM数据，处理: only the first getBufferLength() samples are this frame's, and
					// each sample of a mono frame goes to both channels of the stereo track.
					short[] data = new short[output.getBufferLength() * 2 / output.getChannelCount()];
					// Example: a mono frame of 1152 samples gives 2304 shorts, and `data[4]` and
					// `data[5]` both take buffer[2].
					for (int i = 0; i < data.length; i++) {
						data[i] = output.getBuffer()[i * output.getChannelCount() / 2];
					}

					// Filtering works on floats scaled to about -1..1 and split into separate left
					// and right arrays, then converted back to shorts.
					if (isFilterLeft || isFilterRight) {
						// data is interleaved stereo here.
						channelData = deinterleaveData(shortToFloat(data), 2);
						if (isFilterLeft) {
							notchLeft.process(channelData[0]);
						}

						if (isFilterRight) {
							notchRight.process(channelData[1]);
						}

						float[] temp = interleaveData(channelData);
						if (data.length < temp.length) {// 不应该进入
							data = new short[temp.length];
						}
						for (int i = 0; i < temp.length; i++) {
							data[i] = (short) (temp[i] * 32767);
						}
					}
					
					if(isSaveFilterMusic){
						for (int i = 0; i < data.length; i++) {
							dos.writeShort(data[i]);
						}
					}

					// In `MODE_STREAM`, `write` blocks until the data is queued, which paces the
					// loop at playback speed.
					mAudioTrack.write(data, 0, data.length);
					// `closeFrame` releases the current frame so that the next `readFrame` can
					// proceed.
					bitstream.closeFrame();

				}
				
				commonMessageHandler.removeMessages(what_update_progress);
				// A flag still set means the stream ran out (play over); a cleared flag means
				// pause (now paused) or stop (stays stopped).
				if (mThreadRuning) {
					mPlayState = PlayState.PLAY_STATE_NO_PLAY;
					commonMessageHandler.sendEmptyMessage(what_play_over);
				} else if (mPlayState != PlayState.PLAY_STATE_NO_PLAY) {
					mPlayState = PlayState.PLAY_STATE_PAUSE;
					commonMessageHandler.sendEmptyMessage(what_play_pause);
				}
				
				if(dos != null){
					dos.close();
				}
				
			} catch (Exception e) {
				// Any decode or I/O failure ends playback with state NO_PLAY and a `playFail`
				// callback.
				sendErrorPlayMessage("playRun() Exception:" + e.getMessage());
				e.printStackTrace();
			}
			// Reached on every exit, including pause; the next `playRun` calls `play()` on the
			// track again.
			mAudioTrack.stop();
			
		}

		/**
		 * The text is attached as `obj`, but the handler's error case calls `playFail()` without
		 * it.
		 */
		private void sendErrorPlayMessage(String msg) {
			mPlayState = PlayState.PLAY_STATE_NO_PLAY;
			Message message = new Message();
			message.what = what_play_error;
			message.obj = msg;
			commonMessageHandler.sendMessage(message);
		}

		/**
		 * Dividing by 32768 maps shorts into [-1, 1).
		 */
		private float[] shortToFloat(short[] arrin) {
			float[] arrout = new float[arrin.length];
			for (int i = 0; i < arrout.length; i++)
				arrout[i] = arrin[i] / 32768.0f;
			return arrout;
		}

		/**
		 * Example: [L0, R0, L1, R1] with 2 channels gives [[L0, L1], [R0, R1]]; a trailing sample
		 * beyond a whole group is dropped.
		 */
		float[][] deinterleaveData(float[] audioData, int channels) {
			int sampleCount = audioData.length / channels;
			float[][] channelData = new float[channels][];
			for (int chan = 0; chan < channels; chan++) {
				channelData[chan] = new float[sampleCount];
				for (int i = 0; i < sampleCount; i++) {
					channelData[chan][i] = audioData[(i * channels) + chan];
				}
			}
			return channelData;
		}

		/**
		 * The inverse of `deinterleaveData`; the sample count is taken from channel 0.
		 */
		float[] interleaveData(float[][] channelData) {
			int channels = channelData.length;
			int sampleCount = channelData[0].length;
			float[] output = new float[sampleCount * channels];
			for (int i = 0; i < sampleCount; i++) {
				for (int chan = 0; chan < channels; chan++) {
					output[(i * channels) + chan] = channelData[chan][i];
				}
			}
			return output;
		} 
	}
}
