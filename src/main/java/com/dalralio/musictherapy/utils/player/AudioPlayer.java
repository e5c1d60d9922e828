/*
 * Decodes an audio file frame by frame with the javazoom Bitstream and Decoder on a background
 * HandlerThread and streams the PCM to one shared 44.1 kHz stereo 16-bit AudioTrack. Each decoded
 * frame can pass through the native FrequenceFilter, which is centred on the left and right ranges
 * stored by setNotchFilterHz. play() wraps each file in a MusicRunnable and posts it to the
 * thread. pause(), stop() and release() clear that runnable's mThreadRuning flag so its decode
 * loop leaves after the current frame. Filter ranges and channel volumes are read only when
 * playRun starts, and results reach the caller through commonMessageHandler messages that invoke
 * the callbacks.
 */
package com.dalralio.musictherapy.utils.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dalralio.musictherapy.MyApplication;
import com.music.jni.FrequenceFilter;

import ddf.minim.effects.NotchFilter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class AudioPlayer {
	//日志标志
	private static String TAG = "AudioPlayer";
	/**
	 * Created on the first getInstance() call and kept for the life of the process.
	 */
	private static AudioPlayer instance = null;
	/**
	 * Shared by the AudioTrack, the notch filters and FrequenceFilter; decoded frames are written
	 * at this rate without conversion.
	 */
	private final int SAMPLE_RATE = 44100;
	private boolean isFilterLeft = false;
	private boolean isFilterRight = false;
	private int filterLeftStartHz = 0;
	private int filterLeftEndHz = 0;
	private int filterRightStartHz = 0;
	private int filterRightEndHz = 0;
	/**
	 * setLeft/RightBandPassHz cap a range to this width, and initLeft/RightFilters use this value
	 * plus 500 (1500 Hz) as the start frequency that separates narrow from wide notches.
	 */
	private final int theMaxCanFilter = 1000;//一次最多可过滤的频宽
	private final int oneNotchCanFilter = 300;//多个工作频率之间的间隔
	private final int notchWidth = 1000;//工作频率过滤频宽
	private AudioTrack mAudioTrack; //音频轨道播放（直接播放PCM等）
	/**
	 * Per-channel levels clamped to 0..80 by setMusicDb; the louder one sets the system volume and
	 * the quieter one sets the stereo ratio.
	 */
	private int dbLeft = 50;//左音量大小
	private int dbRight = 50;//右音量大小
	private float volumeLeft = 1.0f;//左音量大小
	private float volumeRight = 1.0f;//右音量大小
	private AudioManager mAudioManager; //手机音频管理器

	/**
	 * Derived as db / audioTotalVolume * the stream maximum, truncated; with 50 dB and a maximum
	 * of 15 it is 50/145*15 = 5.17, which becomes 5.
	 */
	private int audioManagerVolume = 0;//调用手机Api的音量大小
	private double audioTotalVolume = 145;//最大分贝值， 145

	//1:播放
	//2:暂停
	//3:停止或未准备状态，
	//1、MusicRunnable设置播放文件资源失败
	//2、MusicRunnable播放过程中出现异常
	private int mPlayState = PlayState.PLAY_STATE_NO_PLAY;

	//播放监听回调
	private AudioPlayerCallback audioCallback = null;
	//已经播放的时长（毫秒）
	private long alreadyPlayingSection = 0;

	//消息标志 播放完成，暂停，错误，进度更新
	private final int what_play_over = 1,what_play_pause = 2
			,what_play_error = 3, what_update_progress = 4;

	//Handler
	private Handler commonMessageHandler = new Handler() {

		// new Handler() binds to the Looper of the thread that first calls getInstance(), so that
		// thread must have a Looper, and the callbacks and progress ticks run on it.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case what_play_over://完成播放
					System.out.println("AudioPlayerDemo PlayAudioThread complete");
					if(audioCallback!=null){
						audioCallback.playOver();
					}
					break;
				case what_play_pause://暂停播放
					System.out.println("AudioPlayerDemo PlayAudioThread pause");
					break;
				case what_play_error://播放出现错误
					String errorCommond = (String) msg.obj;
					System.out.println("AudioPlayerDemo PlayAudioThread error "+ errorCommond);
					if(audioCallback!=null){
						audioCallback.playFail();
					}
					break;
				case what_update_progress://更新播放进度
					double currentPlayPercent = getPercentCurrentPlay();
					if(mProgressCallback!=null){
						mProgressCallback.playprogress(currentPlayPercent);
					}

					// The tick re-posts itself only while playing; playRun removes any pending
					// tick when its loop ends, so polling stops after pause, stop or finish.
					if (mPlayState == PlayState.PLAY_STATE_PLAYING) {
						//一秒更新一次
						commonMessageHandler.sendEmptyMessageDelayed(what_update_progress,1000);
					}
					break;

				default:
					break;
			}
		}
	};
	//Handler
	private Handler musicTreadHandler;
	private MusicRunnable musicRunnable;
	private AudioPlayerProgressCallback mProgressCallback;

	/**
	 * 采用Java的单例设计模式，
	 */
	private AudioPlayer() throws Exception {
		// The track is created once and reused by every file; playRun starts it and stops it
		// around each decode loop.
		createAudioTrack();
		dbLeft = 50;
		dbRight = 50;
		//设置初始音量为dbLeft
		mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Starting level of 50 dB, converted to the device's volume scale as in the worked number
		// on audioManagerVolume.
		audioManagerVolume = (int)((double)dbLeft/audioTotalVolume*(double)max);
	}

	/**
	 * 创建播放器
	 */
	private void createAudioTrack() throws Exception {
		// Minimum buffer for this format; the track is given four times that size.
		int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_STEREO,
				AudioFormat.ENCODING_PCM_16BIT);

		//MODE_STREAM：当前播放模式
		//MODE_STATIC：在一开始创建的时候，就把音频数据 “静态” 传输到一个 buffer 中
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_OUT_STEREO, // 立体声
				AudioFormat.ENCODING_PCM_16BIT,
				bufferSize * 4,
				AudioTrack.MODE_STREAM);
	}

	/**
	 * 懒汉式单例，同步方法保证线程安全
	 */
	public synchronized static AudioPlayer getInstance() throws Exception{
		// The synchronized method makes concurrent first calls produce a single instance.
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}

	/**
	 * 获取当前播放时长（秒）
	 * */
	public long getAlreadyPlayingSection() {
		// The field holds milliseconds, so the division truncates, for example 2999 ms gives 2
		// seconds.
		return alreadyPlayingSection /1000;
	}
	public void setAlreadyPlayingSection(long alreadyPlayingSection){
		this.alreadyPlayingSection = alreadyPlayingSection;
	}

	public void setAudioPlayerCallback(AudioPlayerCallback audioCallback) {
		this.audioCallback = audioCallback;
	}
	public void setPlayProgressListener(AudioPlayerProgressCallback callback){
		this.mProgressCallback = callback;
	}

	/**
	 * Runs on the caller's thread, and the new MusicRunnable opens the file here; a failed open is
	 * reported later, when the runnable runs on the music thread.
	 */
	public void play(String resource) {
		if(musicTreadHandler==null){
			HandlerThread musicThread = new HandlerThread("musicTreadThread");
			musicThread.start();
			musicTreadHandler = new Handler(musicThread.getLooper());
		}
		// Clearing the flag ends the old loop after its current frame, and removeCallbacks drops
		// it if it has not started yet. Its closer is queued behind the old playRun on the single
		// music thread, so the file closes only after that loop has returned.
		if(musicRunnable!=null){
			musicRunnable.mThreadRuning = false;
			musicTreadHandler.removeCallbacks(musicRunnable);
			musicTreadHandler.post(musicRunnable.closer);
		}
		musicRunnable = new MusicRunnable(resource);
		musicRunnable.mThreadRuning = true;
		musicTreadHandler.post(musicRunnable);
	}

	/**
	 * Reposts the same runnable, so the bitstream and decoder continue from where pause() left
	 * them; volumes and filter centres are read again at the start of playRun.
	 */
	public void PlayContinue() {
		if(mPlayState == PlayState.PLAY_STATE_PAUSE){
			if (musicTreadHandler != null && musicRunnable != null) {
				musicRunnable.mThreadRuning = true;
				musicTreadHandler.post(musicRunnable);
			}

  		}
	}

	/**
	 * Moves the byte position of the current runnable; the result of the seek is discarded.
	 */
	public void SetSeekToLocal(double seek) {
		if (musicRunnable != null) {
			musicRunnable.SetSeekToLocal(seek);
		}
	}

	/**
	 * Does nothing unless the state is playing. Once the loop sees the cleared flag, playRun sets
	 * the state to paused and sends the pause message.
	 */
	public void pause() {
		if(mPlayState == PlayState.PLAY_STATE_PLAYING){
			if (musicTreadHandler != null  && musicRunnable != null) {
				musicRunnable.mThreadRuning = false;
				musicTreadHandler.removeCallbacks(musicRunnable);
			}
		}
		

	}
	public void stop(){
		// Setting the state before the loop exits makes playRun keep it stopped instead of turning
		// it into paused.
		mPlayState = PlayState.PLAY_STATE_NO_PLAY;
		if(musicRunnable!=null){
			musicRunnable.mThreadRuning = false;
			musicTreadHandler.post(musicRunnable.closer);
		}
		if (musicTreadHandler != null) {
			musicTreadHandler.removeCallbacks(musicRunnable);
			musicRunnable = null;

		}
	}
	/**
	 * 释放线程资源
	 */
	public void release(){
		// Does the same as stop(), and then also ends the music thread.
		mPlayState = PlayState.PLAY_STATE_NO_PLAY;
		if(musicRunnable!=null){
			musicRunnable.mThreadRuning = false;
			musicTreadHandler.post(musicRunnable.closer);
		}
		if (musicTreadHandler != null) {
			musicTreadHandler.removeCallbacks(musicRunnable);
			// Quitting the looper (after the file is closed) ends the music thread. Nulling the
			// handler makes the next play() start a fresh one.
			musicTreadHandler.getLooper().quitSafely();
			musicTreadHandler = null;
			musicRunnable = null;
		}
	}
	public int getPlayState(){
		return mPlayState;
	}
	public boolean isFilterLeft(){
		return isFilterLeft;
	}
	public boolean isFilterRight(){
		return isFilterRight;
	}
	public void setNoFilterLeft(){
		isFilterLeft = false;
	}
	public void setNoFilterRight(){
		isFilterRight = false;
	}

	/**
	 * Read for every frame in playRun, so a change takes effect on the next frame; when false, the
	 * decoded PCM goes to the track unfiltered.
	 */
	public static Boolean isFilter = true;

	/**
	 * 音乐疗法 工作频率设置，
	 * 功能：过滤设置范围内的音频频率
	 * @param leftStartHz 可能为0
	 * @param leftEndHz 可能为0
	 * @param rightStartHz 可能为0
	 * @param rightEndHz 可能为0
	 */
	public void setNotchFilterHz(int leftStartHz,int leftEndHz,int rightStartHz,int rightEndHz){

		// Stores the ranges only; a running loop keeps the FrequenceFilter it built, and new
		// values apply at the next play() or PlayContinue().
		isFilterLeft = setLeftBandPassHz(leftStartHz,leftEndHz);
		isFilterRight = setRightBandPassHz(rightStartHz,rightEndHz);

		int[] leftRange = getFilterLeftRange();
		int[] rightRange = getFilterRightRange();
		System.out.println("AudioPlayerDemo left startHz:"+leftRange[0]+"  endHz:"+leftRange[1]);
		System.out.println("AudioPlayerDemo right startHz:"+rightRange[0]+"  endHz:"+rightRange[1]);

	}

	/**
	 * Returns false and stores 0..0 when end is not positive, start is negative or end <= start. A
	 * wider range is cut to 1000 Hz around its centre, for example 200..2400 (centre 1300) becomes
	 * 800..1800.
	 */
	private boolean setLeftBandPassHz(int startHz,int endHz){
		//一次过滤频宽最大为1000
		if (endHz <= 0 || startHz <0 ) {

			filterLeftStartHz = 0;
			filterLeftEndHz = 0;
			return false;

		}else if(endHz <= startHz){
			filterLeftStartHz = 0;
			filterLeftEndHz = 0;
			return false;

		} else {//0<= startHz < endHz

			int freWidth = endHz - startHz;
			if(freWidth > theMaxCanFilter){//频宽超频
				double frequencyW = (double)freWidth;
				double mediumF = (double)startHz + frequencyW/2;
				filterLeftStartHz = (int)(mediumF - (double)theMaxCanFilter/2);
				filterLeftEndHz = (int)(mediumF + (double)theMaxCanFilter/2);


			}else {

				filterLeftStartHz = startHz;
				filterLeftEndHz = endHz;
			}
			return true;
		}

	}

	/**
	 * 设置右声道过滤频率范围，频宽超过上限时以中心频率截取
	 * @return 是否需要过滤
	 */
	private boolean setRightBandPassHz(int startHz,int endHz){
		// Same rules as the left channel, except that the range is rejected only when end < start,
		// so an equal pair such as 500..500 is accepted with zero width.
		if (endHz <= 0 || startHz <0 ) {

			filterRightStartHz = 0;
			filterRightEndHz = 0;
			return false;

		} else if(endHz < startHz){
			filterRightStartHz = 0;
			filterRightEndHz = 0;
			return false;
		}else {

			int freWidth = endHz - startHz;
			if(freWidth > theMaxCanFilter){
				double frequencyW = (double)freWidth;
				double mediumF = (double)startHz + frequencyW/2;
				filterRightStartHz = (int)(mediumF - (double)theMaxCanFilter/2);
				filterRightEndHz = (int)(mediumF + (double)theMaxCanFilter/2);
			}else {

				filterRightStartHz = startHz;
				filterRightEndHz = endHz;
			}
			return true;
		}

	}


	/**
	 * Returns a new array each call; 0,0 means no filtering on that channel.
	 */
	public int[]  getFilterLeftRange(){
		int[] range = new int[2];
		range[0] = filterLeftStartHz;
		range[1] = filterLeftEndHz;
		return range;
	}

	public int[]  getFilterRightRange(){
		int[] range = new int[2];
		range[0] = filterRightStartHz;
		range[1] = filterRightEndHz;
		return range;
	}

	  /**
	   * Both inputs are clamped to 0..80. The louder channel gets 1.0, the quieter one gets the
	   * ratio, and the system level follows the louder one: left 60 and right 30 give right 0.5
	   * and, with a maximum of 15, 60/145*15 = 6. Two zeros take the equal branch, so there is no
	   * division by zero.
	   */
	  public void setMusicDb(int leftDb,int rightDb){
			if(leftDb <= 0){
				leftDb = 0;
			}
			if(leftDb > 80){
				leftDb = 80;
			}
			if(rightDb <= 0){
				rightDb = 0;
			}
			if(rightDb > 80){
				rightDb = 80;
			}
			dbLeft = leftDb;
			dbRight = rightDb;
			int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			if(dbLeft == dbRight){
				volumeLeft = 1.0f;
				volumeRight = 1.0f;

				audioManagerVolume = (int)((double)dbLeft/audioTotalVolume*(double)max);

			}else if(dbLeft > dbRight){
				volumeLeft = 1.0f;
				volumeRight = (float)dbRight/(float)dbLeft;

				audioManagerVolume = (int)((double)dbLeft/audioTotalVolume*(double)max);


			}else {
				volumeLeft = (float)dbLeft/(float)dbRight;
				volumeRight = 1.0f;

				audioManagerVolume = (int)((double)dbRight/audioTotalVolume*(double)max);
			}


			System.out.println("AudioPlayerDemo audioManagerVolume:"+audioManagerVolume+"  max:"+max);
			System.out.println("AudioPlayerDemo volumeLeft:"+volumeLeft+"  volumeRight:"+volumeRight);

	}


	public int getLeftDb(){
		return dbLeft;
	}
	public int getRightDb(){
		return dbRight;
	}

	/**
	 * Returns 0 when no runnable exists, for example after stop().
	 */
	public double getPercentCurrentPlay(){
		if(musicRunnable!=null){
			return musicRunnable.getPercentCurrentPlay();
		}else {
			return 0.0;
		}
		
	}
	/**
	 * Holds the open stream, decoder and byte position for one file; the same object survives
	 * pause(), which lets PlayContinue() resume.
	 */
	class MusicRunnable implements Runnable {
		private Bitstream bitstream;
		private Decoder mDecoder;
		public boolean mThreadRuning = true;
		private BufferedInputStream inputStream;
		private DataOutputStream dos;
		private boolean isPrepare = false;


		/**
		 * Rebuilt by initLeftFilters and initRightFilters from the current range fields.
		 */
		private List<NotchFilter> notchLeftFilters = new ArrayList<NotchFilter>();

		private List<NotchFilter> notchRightFilters = new ArrayList<NotchFilter>();

		private long fileTotalByte = 0;//文件总字节数
		private long currentByte = 0;//当前播放进度所在文件位置
		/**
		 * False, so setPlayResource creates no output file and dos stays null.
		 */
		private boolean isSaveFilterMusic = false;//true：保存软件过滤后的音频文件，false:不进行此项设定

		public MusicRunnable(String resourceUrl) {
			isPrepare = setPlayResource(resourceUrl);
		}

		/**
		 * Closes the file. Posted to the music thread by play(), stop() and release() when they drop
		 * this runnable, so it runs after the loop has left.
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
			// A failed prepare sets the state to stopped and sends the error message, which leads
			// to playFail.
			if (isPrepare) {
				playRun();
			} else {
				sendErrorPlayMessage("Prepare Resource error!");
			}
		}

		/**
		 * 获取当前文件的播放百分比
		 */
		public double getPercentCurrentPlay() {
			// Compares the bytes consumed by decoded frames with the file length and clamps the
			// result to 0..1, for example 1,000,000 of 4,000,000 bytes gives 0.25.
			if (fileTotalByte == 0 || currentByte == 0) {
				return 0;
			}else {
				double mPercentNume = (double)currentByte/(double)fileTotalByte;
				if(mPercentNume<0){
					mPercentNume = 0;
				}
				if(mPercentNume>1){
					mPercentNume = 1;
				}
				return mPercentNume;
			}
		}

		/**
		* 跳转音乐播放时长比例
		* @return long：跳转后所在的文件位置; -1：失败
		*/
		public long SetSeekToLocal(double sectionDouble) {
			// Returns -1 when there is no file length, the fraction is outside 0..1 or no stream
			// is open. Otherwise target = fraction * length. Forward seeks skip the difference;
			// backward seeks reset to the mark at the file start and skip the full target. For a
			// 4,000,000-byte file at 0.5 from byte 1,000,000, it skips 1,000,000 bytes.
			// currentByte adds the bytes actually skipped.
			long section = -1;
			if (fileTotalByte == 0) {
				return section;
			}else if (sectionDouble < 0 || sectionDouble > 1) {
				return section;
			}else if (inputStream == null) {
				return section;
			}

			try {
				long targetByte = (long)(sectionDouble*(double)fileTotalByte);
				if(targetByte > currentByte){
					section = inputStream.skip(targetByte- currentByte);
					currentByte += section;
				}else{
					//1、inputStream.reset();跳到mark位置
					inputStream.reset();
					//2、从头开始计算，跳到目标位置
					section = inputStream.skip(targetByte);
					currentByte = section;
				}
				return currentByte;

			} catch (IOException e) {
				System.out.println("AudioPlayerDemo SetSeekToLocal IOException:"+e.toString());
				e.printStackTrace();
				return section;
			}
		}

		/*
		 * 功能：为播放器设置数据源，可选择保存过滤后的pcm文件
		 */
		private boolean setPlayResource(String resourceUrl) {

			// Returns false when the file is missing or cannot be opened; the decoder is created
			// even then.
			mDecoder = new Decoder();
			try {
				File f = new File(resourceUrl);
				if(!f.exists()){
					return false;
				}
				fileTotalByte = f.length();
				//默认文件开始
				currentByte = 0;
				inputStream = new BufferedInputStream(new FileInputStream(f));
				//标记文件开头，便于向后跳转时reset
				inputStream.mark((int) fileTotalByte);
				bitstream = new Bitstream(inputStream);


				if (isSaveFilterMusic) {

					File FloderOne = null ;
					File fileOne = null;
					try {
						FloderOne = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/music5save/");
						FloderOne.mkdirs();
						File fileName = new File(resourceUrl.trim());
						String name = fileName.getName();
						fileOne = new File(FloderOne,name+".pcm");
						if (fileOne.exists()) {
							fileOne.delete();
						}
						fileOne.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

					dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileOne)));
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;

			}


			return true;
		}

		/**
		 * 初始化左声道过滤
		 */
		private void initLeftFilters(){
			// An empty list means no filtering. A start below 1500 Hz gives one 100 Hz-wide notch
			// at the centre (400..600 gives 500). Otherwise a width under 300 gives one 1000
			// Hz-wide notch at the centre, and a larger width gives notches every 300 Hz from
			// start + 150 while below end. A final notch at end - 150 is added only if the
			// remainder over 300 exceeds 240.
			notchLeftFilters.clear();
			if (filterLeftStartHz == 0 && filterLeftEndHz == 0) {
				return;
			}
			if(filterLeftStartHz < theMaxCanFilter + 500){//[0,1500)
				int rateFilterW = filterLeftEndHz - filterLeftStartHz;
				NotchFilter nf = new NotchFilter(filterLeftStartHz + rateFilterW/2, 100.0f, (float)SAMPLE_RATE);
				notchLeftFilters.add(nf);
				System.out.println("AudioPlayerDemo left:"+(filterLeftStartHz + rateFilterW/2) +" notchWidth:100");

			}else {
				int rateFilterW = filterLeftEndHz - filterLeftStartHz;
				if(rateFilterW < oneNotchCanFilter){//多个工作频率之间的间隔
					NotchFilter nf = new NotchFilter(filterLeftStartHz + rateFilterW/2, (float)notchWidth, (float)SAMPLE_RATE);
					notchLeftFilters.add(nf);
					System.out.println("AudioPlayerDemo left:"+(filterLeftStartHz + rateFilterW/2) +" notchWidth:"+notchWidth);
				}else {//>oneNotchCanFilter
					// For 2000..2560 this places notches at 2150 and 2450; the remainder 560 % 300
					// = 260 exceeds 240, so 2410 is added as well.
					for (int i = filterLeftStartHz + oneNotchCanFilter/2; i < filterLeftEndHz; i = i + oneNotchCanFilter) {
						NotchFilter nf = new NotchFilter(i, (float)notchWidth, (float)SAMPLE_RATE);
						notchLeftFilters.add(nf);
						System.out.println("AudioPlayerDemo left:"+(i + oneNotchCanFilter/2) +" notchWidth:"+notchWidth);
					}
					if ((filterLeftEndHz - filterLeftStartHz)%oneNotchCanFilter > Double.valueOf(oneNotchCanFilter * 0.8)) {//80%以上才过滤
						NotchFilter nf = new NotchFilter(filterLeftEndHz - oneNotchCanFilter/2, (float)notchWidth, (float)SAMPLE_RATE);
						notchLeftFilters.add(nf);
						System.out.println("AudioPlayerDemo left:"+(filterLeftEndHz - oneNotchCanFilter/2) +" notchWidth:"+notchWidth);
					}

				}

			}
		}
		/**
		 * 初始化右声道过滤
		 */
		private void initRightFilters(){
			// Builds the right-channel list under the same rules as initLeftFilters, using the
			// right range fields.
			notchRightFilters.clear();
			if (filterRightStartHz == 0 && filterRightEndHz == 0) {
				return;
			}
			if(filterRightStartHz < theMaxCanFilter + 500){//[0,1500)
				int rateFilterW = filterRightEndHz - filterRightStartHz;
				NotchFilter nf = new NotchFilter(filterRightStartHz + rateFilterW/2, 100.0f, (float)SAMPLE_RATE);
				notchRightFilters.add(nf);
				System.out.println("AudioPlayerDemo right:"+(filterRightStartHz + rateFilterW/2) +" notchWidth:100");

			}else {
				int rateFilterW = filterRightEndHz - filterRightStartHz;
				if(rateFilterW < oneNotchCanFilter){//多个工作频率之间的间隔
					NotchFilter nf = new NotchFilter(filterRightStartHz + rateFilterW/2, (float)notchWidth, (float)SAMPLE_RATE);
					notchRightFilters.add(nf);
					System.out.println("AudioPlayerDemo right:"+(filterRightStartHz + rateFilterW/2) +" notchWidth:"+notchWidth);
				}else {//>oneNotchCanFilter
					for (int i = filterRightStartHz + oneNotchCanFilter/2; i < filterRightEndHz; i = i + oneNotchCanFilter) {
						NotchFilter nf = new NotchFilter(i, (float)notchWidth, (float)SAMPLE_RATE);
						notchRightFilters.add(nf);
						System.out.println("AudioPlayerDemo right:"+(i + oneNotchCanFilter/2) +" notchWidth:"+notchWidth);
					}
					if ((filterRightEndHz - filterRightStartHz)%oneNotchCanFilter > Double.valueOf(oneNotchCanFilter * 0.8)) {//80%以上才过滤
						NotchFilter nf = new NotchFilter(filterRightEndHz - oneNotchCanFilter/2, (float)notchWidth, (float)SAMPLE_RATE);
						notchRightFilters.add(nf);
						System.out.println("AudioPlayerDemo right:"+(filterRightEndHz - oneNotchCanFilter/2) +" notchWidth:"+notchWidth);
					}

				}
			}
		}

		/**
		 * 功能：默认currentByte从0到   fileTotalByte 一直播放
		 */
		private synchronized void playRun() {

			System.out.println("AudioPlayerDemo MusicRunnable playRun start");
			System.out.println("AudioPlayerDemo isFilterLeft:"+isFilterLeft+" isFilterRight:"+isFilterRight);

			if (bitstream == null) {
				sendErrorPlayMessage("playRun() bitstream == null");
				return;
			}

			if (mAudioManager != null) {
				// Sets the music stream to its present level, which leaves it unchanged; the
				// per-channel balance comes from setStereoVolume.
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
				mAudioTrack.setStereoVolume(volumeLeft, volumeRight);
				System.out.println("AudioPlayerDemo volumeLeft:"+volumeLeft+" volumeRight:"+volumeRight);

			}

			System.out.println("AudioPlayerDemo 右声道start"+filterRightStartHz+"右声道start"+filterRightEndHz);
			System.out.println("AudioPlayerDemo 左声道过滤tf值"+filterLeftStartHz+"左声道过滤tf值"+filterLeftEndHz);

			//各声道过滤的中心频率，0表示不过滤
			int rightTf = 0;
			int leftTf = 0;
			// A 0..0 range gives a centre of 0, meaning no filtering on that channel; otherwise it
			// is the midpoint, for example 800..1800 gives 1300.
			if(filterRightStartHz ==0 && filterRightEndHz == 0){
				rightTf = 0;
			}else {
				rightTf = filterRightStartHz +(filterRightEndHz-filterRightStartHz)/2;
			}
			if(filterLeftStartHz ==0 && filterLeftEndHz == 0){
				leftTf = 0;
			}else {
				leftTf = filterLeftStartHz +(filterLeftEndHz -filterLeftStartHz)/2;
			}

			System.out.println("AudioPlayerDemo 右声道过滤tf值" + rightTf);
			System.out.println("AudioPlayerDemo 左声道过滤tf值" + leftTf);

			// The filter mode defaults to 1 and takes the service type of the application's VIP
			// entity when one exists.
			int type = 1;
			if (MyApplication.getInstance() != null) {
				if(MyApplication.getInstance().getVipVo_entity() != null) {
                   type = MyApplication.getInstance().getVipVo_entity().getService_type();
				}
			}

			FrequenceFilter mFrequenceFilter = null;
			try {
				// If the native filter cannot be built, the error is reported and the track is
				// never started.
				mFrequenceFilter = new FrequenceFilter(SAMPLE_RATE, leftTf, rightTf, type);
			} catch (Exception e) {
				e.printStackTrace();
				sendErrorPlayMessage("playRun() FrequenceFilter Exception:"+e.getMessage());
				return;
			}
			mAudioTrack.play();
			mPlayState = PlayState.PLAY_STATE_PLAYING;
			//更新播放进度
			commonMessageHandler.sendEmptyMessage(what_update_progress);

			// Limits the loop to Integer.MAX_VALUE frames, besides the two normal exits: a cleared
			// flag or the end of the stream.
			int totalTimes = Integer.MAX_VALUE;
			try {
				while (mThreadRuning && totalTimes-- > 0){

				 Header frameHeader = bitstream.readFrame();
                     if (frameHeader == null) {
						 break;
					 }

						long time = System.currentTimeMillis();
						// The byte position advances before decoding, so progress already includes
						// this frame.
						currentByte += frameHeader.framesize;

						//SampleBuffer 解码
						//获取参数frameHeader和 bistream帧数据 大小
						SampleBuffer output = (SampleBuffer) mDecoder.decodeFrame(frameHeader, bitstream);
						// Only the first getBufferLength() samples are this frame's. The track is
						// stereo, so each sample of a mono frame goes to both ears.
						short[] pcm = new short[output.getBufferLength() * 2 / output.getChannelCount()];
						for (int i = 0; i < pcm.length; i++) {
							pcm[i] = output.getBuffer()[i * output.getChannelCount() / 2];
						}
						if (isFilter) {
							pcm = mFrequenceFilter.jrun(pcm);
						}

						// In stream mode this write blocks until the track accepts the data, so
						// the elapsed time added below includes that wait.
						mAudioTrack.write(pcm, 0, pcm.length);
						// Releases the frame so the next readFrame moves on to the following one.
						bitstream.closeFrame();

					alreadyPlayingSection += (System.currentTimeMillis() - time);
				}
				//移除更新进度消息
				commonMessageHandler.removeMessages(what_update_progress);
				// The loop ends with the flag still set only when the stream runs out (null
				// header), which counts as finished. A cleared flag means pause() or stop() asked
				// it to leave: after pause() the state becomes paused, after stop() it stays stopped.
				if (mThreadRuning) {
					mPlayState = PlayState.PLAY_STATE_NO_PLAY;
					commonMessageHandler.sendEmptyMessage(what_play_over);
				}else if (mPlayState != PlayState.PLAY_STATE_NO_PLAY) {
					mPlayState = PlayState.PLAY_STATE_PAUSE;
					commonMessageHandler.sendEmptyMessage(what_play_pause);
				}

				if(dos!=null){
					dos.close();
				}

			} catch (Exception e) {
				// Any decode, filter or write exception stops playback through the error message,
				// and the state becomes stopped.
				sendErrorPlayMessage("playRun() Exception:"+e.getMessage());
				e.printStackTrace();
			}

			// Runs after both normal ends and caught exceptions, so the native filter is released
			// and the track stopped whenever a loop had started.
			mFrequenceFilter.jclose();
			mAudioTrack.stop();

			System.out.println("AudioPlayerDemo MusicRunnable playRun over");
		}

		 /**
		 * 发送播放错误消息
		 * @param errorMessage
		 */
		private void sendErrorPlayMessage(String errorMessage){

		    // The state is set before the message is queued, so getPlayState() already reads
		    // stopped when playFail runs.
		    mPlayState = PlayState.PLAY_STATE_NO_PLAY;
			Message msg = new Message();
			// The handler reports this through playFail.
			msg.what = what_play_error;
			msg.obj = errorMessage;
			commonMessageHandler.sendMessage(msg);
		}

		/**
		 * Scales 16-bit samples into -1..1, for example -32768 becomes -1.0 and 16384 becomes 0.5.
		 */
		private  float[] shortToFloat(short[] sData){
			int len = sData.length;
			float[] fData = new float[len];

			for(int i = 0; i < len; i++){
				fData[i] = sData[i] / 32768.0f;
			}

			return fData;
		}
		/**
		 * 调整声道
		 */
		//根据声道， 分配数据
		float[][] deinterleaveData(float[] interleavedData, int numChannels) {
			// Splits [L0,R0,L1,R1] with 2 channels into [[L0,L1],[R0,R1]]; samples past the last
			// whole frame are dropped, so 5 samples across 2 channels give 2 frames.
			float[][] deinterleavedData = new float[numChannels][];
			int numFrames = interleavedData.length / numChannels;
			for (int channelIdx = 0; channelIdx < numChannels; channelIdx++) {
				deinterleavedData[channelIdx] = new float[numFrames];
				for (int frameIdx = 0; frameIdx < numFrames; frameIdx++) {
					deinterleavedData[channelIdx][frameIdx] = interleavedData[frameIdx * numChannels + channelIdx];
				}
			}

			return deinterleavedData;
		}
		/**
		 * 还原声道
		 */
		float[] interleaveData(float[][] deinterleavedData) {
			// Reverses deinterleaveData; it needs at least one channel, and every row must be at
			// least as long as the first.
			int numChannels = deinterleavedData.length;
			int numFrames = deinterleavedData[0].length;
			float[] interleavedData = new float[numFrames * numChannels];
			for (int frameIdx = 0; frameIdx < numFrames; frameIdx++) {
				for (int channelIdx = 0; channelIdx < numChannels; channelIdx++) {
					interleavedData[frameIdx * numChannels + channelIdx] = deinterleavedData[channelIdx][frameIdx];
				}
			}

			return interleavedData;
		}

	}

}
