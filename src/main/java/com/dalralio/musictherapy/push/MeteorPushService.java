/*
 * Keeps a raw socket open to a push server and turns the messages it pushes into notifications.
 * deaconRunnable runs on a HandlerThread: it opens the socket and sends a JSON "connect" request,
 * then loops reading replies. Every message in either direction is framed as the ASCII bytes "MD",
 * a 4-byte big-endian length and a UTF-8 body. Two repeating 60-second alarms and connectivity
 * broadcasts either restart that loop through reStart or send checklive/connect requests on
 * short-lived threads. sock, running and connected are shared by the worker thread, the receivers
 * and those extra threads.
 */
package com.dalralio.musictherapy.push;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.NetWorkUtils;
import com.dalralio.musictherapy.utils.SharedPreferencesUtil;
import com.dalralio.musictherapy.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MeteorPushService extends Service {
	private static final String TAG = "musictherapy_push";
	/**
	 * Kept at zero or above by catchUpTimeOut(Integer).
	 */
	private Integer catchUpTimeOut = 0;
	protected boolean autoRestart = true;
	/**
	 * Seconds, multiplied by 1000 for setSoTimeout; at its default of 0 the socket's read timeout
	 * is infinite.
	 */
	private Integer pingTimeout = 0;
	/**
	 * deaconRunnable gives up a round once its attempt counter exceeds this, so it makes 11
	 * attempts before resetting.
	 */
	private Integer maxRetries = 10;
	private String host, appid;
	private int port;
	private long hostid;
	private boolean running = true, connected = true;

	private Socket sock = null;
	public String deviceid;
	private ArrayList<Subscription> subscriptions;

	private HandlerThread workThread;
	private Handler workHandler;

	private NotificationManager notificationManager;
	/**
	 * Comma-terminated list of already handled message ids, such as "12,15,", persisted under
	 * "allMsgId" and used to drop duplicate pushes.
	 */
	private String mReceiverMessageIdString;
	private SharedPreferencesUtil mSharedPreferencesUtil;

	/**
	 * Per-channel bookkeeping; reStart moves catchup one past lastMessageReceived for each entry.
	 */
	private class Subscription {
		public String channel = "";
		public Integer backtrack = 0;
		public Integer lastMessageReceived = 0;
		public Integer catchup = 0;

		@Override
		public String toString() {
			return "SUB{chan=" + channel + "/backtrack=" + backtrack
					+ "/LMR=" + lastMessageReceived + "}";
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		// The inherited implementation calls onStart, which is where the socket is checked on
		// every start request.
		return super.onStartCommand(intent, Service.START_STICKY, startid);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// 拿到设备 id
		DeviceUuidFactory mDeviceUuidFactory = new DeviceUuidFactory(this);
		deviceid = mDeviceUuidFactory.getDeviceUuid().toString();
		AppUtils.printLog_e(TAG, "推送服务onCreate deviceid---> " + deviceid);

		// musictherapy.push ("host:port") points the service at another push server.
		String push = System.getProperty("musictherapy.push", "push.example:13810");
		host = push.substring(0, push.lastIndexOf(':'));
		port = Integer.parseInt(push.substring(push.lastIndexOf(':') + 1));
		hostid = System.currentTimeMillis();
		appid = "com.dalralio.musictherapy";

		this.subscriptions = new ArrayList<MeteorPushService.Subscription>();

		mSharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);
		Map<String, String> mDeviceidHashMap = new HashMap<String, String>();
		mDeviceidHashMap.put("deviceid", deviceid);
		// Saved so the alarm receivers can read the id back through
		// getDeviceidBySharedPreferences.
		mSharedPreferencesUtil.add(mDeviceidHashMap);

		mReceiverMessageIdString = mSharedPreferencesUtil.get("allMsgId");

		workThread = new HandlerThread("workThread");
		workThread.start();
		workHandler = new Handler(workThread.getLooper());

		// The first connection attempt is queued on the worker thread, so onCreate returns without
		// blocking on the network.
		workHandler.post(deaconRunnable);
		IntentFilter mLiveIntentFilter = new IntentFilter("android.alarm.tianads.checklive.action");
		this.registerReceiver(liveReceiver, mLiveIntentFilter);

		IntentFilter mMessageIntentFilter = new IntentFilter(
				"android.alarm.tianads.checkmessage.action");
		this.registerReceiver(messageReceiver, mMessageIntentFilter);

		// Receivers are registered before the alarms are set, so the first alarm broadcast already
		// has a receiver.
		SetBroadcast();
		setCheckLiveAlarmTime();
		setCheckMessageAlarmTime();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// When sock is still null, sendUrgentData throws a NullPointerException that isServerClose
		// catches, so this reads true and a restart follows.
		Boolean isServerclose = isServerClose(sock);
		AppUtils.printLog_e(TAG, "onStart====isServerClose:" + isServerclose);
		if (isServerclose) {

			reStart();
		}

	}

	/**
	 * 判断服务器是否关闭
	 */
	public Boolean isServerClose(Socket socket) {
		try {
			// Any exception, including one from a null or closed socket, is reported as a closed
			// server.
			socket.sendUrgentData(0);// 发送1个字节的紧急数据，默认情况下，服务器端没有开启紧急数据处理，不影响正常通信

			return false;
		} catch (Exception se) {

			return true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppUtils.printLog_e(TAG, "onDestroy -->" + TAG);
		unregisterReceiver();
		// Stops the worker thread's looper after the receivers are removed, so no further alarm or
		// network event can post work to it.
		workHandler.getLooper().quit();
		Intent intent = new Intent();
		// An explicit intent for this class immediately requests a new start of the service.
		intent.setClass(this, MeteorPushService.class); // 销毁时重新启动Service
		this.startService(intent);
	}

	private void sendReturnMessage(OutputStream outstream,
			String mDeviceidString, String msgid) throws JSONException {
		AppUtils.printLog_e(TAG, "发送推送已收到指令");
		JSONObject mAckObject = new JSONObject();
		mAckObject.put("cmd", "ack");
		mAckObject.put("device", mDeviceidString);
		mAckObject.put("appid", appid);
		mAckObject.put("msgid", msgid);
		mAckObject.put("api", "android");
		String mAckMessageString = mAckObject.toString();
		// The ack uses the same MD framing as every other outgoing message.
		sendMessage(outstream, mAckMessageString);
	}

	public void catchUpTimeOut(Integer seconds) {
		// Negative values are clamped, so -5 is stored as 0.
		catchUpTimeOut = (seconds > 0 ? seconds : 0);
	}

	public int catchUpTimeOut() {
		return catchUpTimeOut;
	}

	public void pingTimeout(Integer seconds) {
		pingTimeout = seconds;
	}

	public int pingTimeout() {
		return pingTimeout;
	}

	public void setDeviceID(String value) {
		deviceid = value;
	}

	public void reStart() {
		AppUtils.printLog_e(TAG, "reStart()");
		// Clearing running makes a read loop that is still running stop at its next check of the
		// flag.
		running = false;
		if (sock != null) {
			if (sock.isConnected()) {
				try {
					AppUtils.printLog_e(TAG, "reStart() 关闭sock ");
					sock.close();
				} catch (IOException e) {
				} finally {
					connected = false;
				}
			}
		}
		// Removes a queued but not yet started deaconRunnable before the new one is posted, so
		// only one pending run is left.
		workHandler.removeCallbacks(deaconRunnable);
		for (Subscription sub : subscriptions) {

			if (sub.lastMessageReceived != 0) {
				// A subscription whose last message was 41 gets catchup 42.
				sub.catchup = sub.lastMessageReceived + 1;
			}
		}
		running = true;
		workHandler.post(deaconRunnable);

	}

	@Override
	public String toString() {
		return "Deacon " + (running ? "running" : "stopped") + " @ " + host
				+ ":" + port + (connected ? " connected" : " disconnected");
	}
	
	public void setAutoRestart(boolean restart) {
		autoRestart = restart;
	}

	/**
	 * checkLive 接收到服务器 需要重连的变量
	 */

	private BroadcastReceiver liveReceiver = new BroadcastReceiver() {
		// Time of the previous checklive broadcast; 0 means none has been handled yet.
		private long checkLiveTime = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			if ("android.alarm.tianads.checklive.action".equals(actionString)) {
				AppUtils.printLog_e(TAG, "接收到广播： " + actionString);
				long nowTime = System.currentTimeMillis();
				// More than five minutes since the previous broadcast forces a restart even if the
				// socket looks connected.
				if (checkLiveTime != 0 && nowTime - checkLiveTime > 5 * 60 * 1000) {
					AppUtils.printLog_e(TAG, "liveReceiver---心跳停止了5分钟,重新启动sock线程");
					checkLiveTime = nowTime;
					MeteorPushService.this.reStart();
				} else if (checkLiveTime != 0
						&& nowTime - checkLiveTime < 30 * 1000) {
					checkLiveTime = nowTime;
				} else {

					checkLiveTime = nowTime;

					if (sock == null || sock.isClosed() || !sock.isConnected()) {
						AppUtils.printLog_e(TAG, "liveReceiver---sock没启动");
						MeteorPushService.this.reStart();
					} else {

						// The network write runs on its own thread because onReceive runs on the
						// main thread.
						new Thread(new CheckRunnable(
								getDeviceidBySharedPreferences(context)))
								.start();
					}

				}

			}

		}

	};
	/**
	 * 发送消息的服务
	 */

	private class CheckRunnable implements Runnable {
		private OutputStream outstream = null;
		private String mDeviceidString;

		CheckRunnable(String deviceid) {
			mDeviceidString = deviceid;
		}

		@Override
		public void run() {
			AppUtils.printLog_e(TAG, "CheckRunnable--checklive");
			try {
				// Opens a new socket when needed and stores it in the shared field, where
				// deaconRunnable will reuse it.
				if (sock == null || sock.isClosed()) {
					sock = new Socket(host, port);
				}
				outstream = sock.getOutputStream();
				JSONObject mLiveObject = new JSONObject();
				try {
					mLiveObject.put("api", "android_push_lib");
					mLiveObject.put("cmd", "checklive");
					mLiveObject.put("deviceid", mDeviceidString);
					mLiveObject.put("devicetype", "android");
					mLiveObject.put("appid", appid);
				} catch (Exception e) {
				}
				String mLiveString = mLiveObject.toString();
				sendMessage(outstream, mLiveString);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed connect or write sends control back through reStart, which rebuilds the
				// worker connection.
				MeteorPushService.this.reStart();
			}
		}

	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		private long checkMessageTime = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			String actionString = intent.getAction();
			if ("android.alarm.tianads.checkmessage.action".equals(actionString)) {
				AppUtils.printLog_e(TAG, "接收到广播： " + actionString);

				long nowTime = System.currentTimeMillis();
				// Acts on the first broadcast and on any that comes 30 seconds or more after the
				// previous one; closer broadcasts only update the timestamp.
				if (checkMessageTime == 0
						|| nowTime - checkMessageTime >= 30 * 1000) {
					checkMessageTime = nowTime;

					if (sock == null || sock.isClosed() || !sock.isConnected()) {
						AppUtils.printLog_e(TAG, "messageReceiver---sock没启动");
						MeteorPushService.this.reStart();
					} else {
						new Thread(new MessageRunnable(
								getDeviceidBySharedPreferences(context)))
								.start();
					}

				} else {
					checkMessageTime = nowTime;
				}
			}

		}

	};

	/**
	 * 发送消息的服务
	 */

	private class MessageRunnable implements Runnable {
		private OutputStream outstream = null;
		private String mDeviceidString;

		MessageRunnable(String deviceid) {
			mDeviceidString = deviceid;
		}

		@Override
		public void run() {
			AppUtils.printLog_e(TAG, "MessageRunnable--connect");
			try {
				// Same socket reuse as CheckRunnable, but sends a "connect" request instead of
				// "checklive".
				if (sock == null || sock.isClosed()) {
					sock = new Socket(host, port);
				}
				outstream = sock.getOutputStream();

				JSONObject mMessageObject = new JSONObject();
				try {
					mMessageObject.put("api", "android_push_lib");
					mMessageObject.put("cmd", "connect");
					mMessageObject.put("deviceid", mDeviceidString);
					mMessageObject.put("devicetype", "android");
					mMessageObject.put("appid", appid);
				} catch (Exception e) {
				}
				String mMeassageString = mMessageObject.toString();
				sendMessage(outstream, mMeassageString);

			} catch (IOException e) {
				e.printStackTrace();
				MeteorPushService.this.reStart();
			}
		}

	}

	private Runnable deaconRunnable = new Runnable() {
		private OutputStream outstream = null;
		private InputStream instream = null;
		// Set when the connect step fails, which skips the read loop and marks the service
		// disconnected.
		private boolean error = false;
		// Counts consecutive attempts across runs; it is reset to zero only by a successful send
		// or by the give-up branch.
		private int retries = 0;

		public void run() {
			AppUtils.printLog_e(TAG, "push:deaconRunnable 运行， 线程:"
					+ Thread.currentThread().getName());
			if (running) {

				if (retries > MeteorPushService.this.maxRetries) {
					AppUtils.printLog_e(TAG,
							"DeaconRunnable--retries > maxRetries");
					// 放弃本轮重连, 由 checklive/checkmessage 定时器或网络变化再次 reStart
					retries = 0;
					return;
				}
				try {
					retries += 1;
					// The existing socket is reused unless the urgent-data probe fails.
					if (sock == null || isServerClose(sock)) {
						AppUtils.printLog_e(TAG, "创建sock host： " + host + "  port:"
								+ port);
						sock = new Socket(host, port);
					}

					if (instream != null) {
						// Closes the stream left from a previous run before fresh streams are
						// taken from the current socket.
						instream.close();
					}

					outstream = sock.getOutputStream();
					instream = sock.getInputStream();

					if (error) {
						error = false;
					}
					sock.setSoTimeout(pingTimeout * 1000);
					// 构造请求体的 JSON
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("api", "android_push_lib");
						jsonObject.put("cmd", "connect");
						jsonObject.put("deviceid", deviceid);
						jsonObject.put("devicetype", "android");
						jsonObject.put("appid", appid);
					} catch (Exception e) {
						AppUtils.printLog_e(TAG, "push:DeaconRunnable-1 erro:"
								+ e.toString());
					}
						String register = jsonObject.toString();
					// A successful framed write counts as a successful connection, with no reply
					// awaited.
					if (sendMessage(outstream, register)) {
						retries = 0;
						connected = true;
					} else {
						error = true;
					}
				} catch (UnknownHostException e) {
					error = true;
					AppUtils.printLog_e(TAG, "push:DeaconRunnable-2 erro:"
							+ e.getMessage());
					e.printStackTrace();
					MeteorPushService.this.reStart();

				} catch (IOException e) {
					error = true;
					AppUtils.printLog_e(TAG, "push:DeaconRunnable-3 erro:"
							+ e.getMessage());
					e.printStackTrace();
					MeteorPushService.this.reStart();

				}
				if (error || !running) {
					connected = false;
				} else {
					System.out.println("Connected set to " + connected);
					try {
						while (running) {
							// Blocks until a frame arrives; null means the header was not "MD" or
							// there is no stream, and it ends the loop.
							String message = waitRead(instream);
							if (message == null) {
								break;
							}
							// "alive" bodies are server heartbeats and are only logged.
							if (!"alive".equals(message.trim())) {
								AppUtils.printLog_e(TAG, "有推送过来------"
										+ message);
								try {
									final JSONObject jsonMessage = new JSONObject(
											message);
									String msg
									 = jsonMessage
											.getString("message");
									// getString throws when "message" or "type" is missing; the
									// catch below logs it and the loop keeps reading.
									String pushtype
									 = jsonMessage.getString("type");
									String msgid = jsonMessage
											.optString("msgid");
									// Wrapping both sides in commas matches whole ids only: with
									// stored "12,15," the string ",12,15," contains ",15," but not
									// ",5,". A repeated id is acked again without a second
									// notification.
									if (!StringUtils.isNull(msgid) && ("," + mReceiverMessageIdString).contains("," + msgid + ",")) {
										AppUtils.printLog_e(TAG, "已经收到过推送id--》msgid:"
												+ msgid);
										sendReturnMessage(outstream, deviceid,
												msgid);
									} else {
										ShowNotification(msg,pushtype);
										mReceiverMessageIdString = mReceiverMessageIdString
												+ msgid + ",";
										AppUtils.printLog_e(TAG,"记录 mReceiverMessageIdString------"
														+ mReceiverMessageIdString);
										// Once the id list grows past 100 characters it is
										// emptied, so only recent ids are remembered.
										if (mReceiverMessageIdString.length() > 100) {
											mReceiverMessageIdString = "";
										}
										Map<String, String> mMessageMap = new HashMap<String, String>();
										mMessageMap
												.put("allMsgId",
														mReceiverMessageIdString);
										mSharedPreferencesUtil.add(mMessageMap);
										if (!StringUtils.isNull(msgid)) {
											// 需要应答告诉服务器我收到了。
											sendReturnMessage(outstream,
													deviceid, msgid);
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
									AppUtils.printLog_e(
											TAG,
											"push:DeaconRunnable 异常1---"
													+ e.toString());
								}
							} else {
								AppUtils.printLog_e(TAG, "有回复--alive");
							}
							try {
								// Waits 3 seconds between reads; an interrupt clears running and
								// ends the loop.
								Thread.sleep(3000L);
							} catch (InterruptedException e) {
								AppUtils.printLog_e(TAG,
										"push:DeaconRunnable run 线程休眠   异常---"
												+ e
														.toString());
								running = false;
							}
						}
						outstream.close();
						instream.close();
					} catch (IOException e) {
						error = true;
						AppUtils.printLog_e(TAG,
								"push:DeaconRunnable 读取推送  异常---"
										+ e.toString());
						// A read failure, including a read timeout when pingTimeout is above zero,
						// restarts the connection.
						MeteorPushService.this.reStart();
					}
				}
			}

			AppUtils.printLog_e(TAG, "push:deaconRunnable 运行结束");
		}
	};

	public String waitRead(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		return read(in);

	}

	/**
	 * Reads one frame: 2 header bytes, then when they are "MD" a 4-byte big-endian length and that
	 * many body bytes. Any other header returns null without consuming more input.
	 */
	private String read(InputStream in) throws IOException {
		int mMessageLength;
		String mMessageString = null;
		StringBuilder mHeaderBuilder = new StringBuilder();
		byte[] mHeaderLength = new byte[2];
		byte[] mHeadRequestid = new byte[4];
		AppUtils.printLog_e(TAG, "push:DeaconRunnable 等待推送的过来");
		in.read(mHeaderLength);
		mHeaderBuilder.append(new String(mHeaderLength, 0, 2, "UTF-8"));

		// 如果是我们自己定义的推送格式
		if (mHeaderBuilder.toString().equals("MD")) {
			in.read(mHeadRequestid);

			// Bytes 00 00 01 2C give a length of 300.
			mMessageLength = convertByteToInt(mHeadRequestid);

			// 上限只能是 2024个字节的
			int maxRead = 2024;

			// Lengths above 2024 are cut to 2024 bytes; the rest of such a frame stays unread on
			// the stream.
			if (mMessageLength > maxRead) {
				mMessageLength = maxRead;
			}

			int mBufferIndex = 0;
			int mCharacter;
			byte[] mBuffer = new byte[mMessageLength];
			for (mBufferIndex = 0; mBufferIndex < mBuffer.length; mBufferIndex++) {
				// Reads byte by byte so the loop fills exactly mMessageLength bytes.
				mCharacter = in.read();
				mBuffer[mBufferIndex] = (byte) mCharacter;

			}
			mMessageString = new String(mBuffer, 0, mBufferIndex, "UTF-8");
		}
		return mMessageString;

	}

	/**
	 * 发送消息的服务
	 * 
	 * @param outstream
	 * @param msg
	 * @return true-- 发送成功; false-- 发送不成功
	 */
	public boolean sendMessage(OutputStream outstream, String msg) {
		boolean success = false;
		System.out.println("sendMessage " + msg);
		try {
			// The length field counts UTF-8 bytes, not characters, so "é" adds 2.
			byte[] bytes = msg.getBytes("UTF-8");
			outstream.write("MD".getBytes("UTF-8"));
			outstream.write(convertIntToByte(bytes.length));
			outstream.write(bytes);
			outstream.flush();
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Big-endian encoding: 300 becomes 00 00 01 2C.
	 */
	public byte[] convertIntToByte(int x) {
		byte[] byteArray = new byte[] { (byte) (x >> 24), (byte) (x >> 16),
				(byte) (x >> 8), (byte) (x >> 0) };
		return byteArray;
	}

	/**
	 * Inverse of convertIntToByte; each byte is masked with 0xFF so its sign does not spread into
	 * the higher bits.
	 */
	public int convertByteToInt(byte[] byteArray) {
		int value = (byteArray[0] & 0xFF) << 24 | (byteArray[1] & 0xFF) << 16
				| (byteArray[2] & 0xFF) << 8 | (byteArray[3] & 0xFF) << 0;
		return value;
	}

	private BroadcastReceiver mWifiConnectReceiver = new BroadcastReceiver() {
		// Number of network checks since the last connectivity broadcast; each broadcast resets
		// it.
		private int checktime = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			AppUtils.printLog_e(TAG, "mWifiConnectReceiver------广播");
			checktime = 0;
			// The first check runs half a second after the broadcast.
			networkCheckHandler.sendEmptyMessageDelayed(1, 500);

		}

		// Created without a looper argument while the service is being built, so it handles its
		// messages on the main thread.
		private Handler networkCheckHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {

					// Drops any other queued check so only one retry chain is active.
					networkCheckHandler.removeMessages(1);
					boolean isNetworkConnected = NetWorkUtils
							.isNetworkConnected(getApplicationContext());
					checktime++;
					AppUtils.printLog_e(TAG, "NetWorkUtils------是否可用+"
							+ isNetworkConnected);
					if (isNetworkConnected) {
						MeteorPushService.this.reStart();
					} else {
						// Checks 1 to 6 each schedule another check 10 seconds later, so without a
						// network there are up to 7 checks over about a minute.
						if (checktime <= 6)
							networkCheckHandler.sendEmptyMessageDelayed(1, 10000);
					}
				}
					break;
				}

			}
		};
	};

	public String getDeviceidBySharedPreferences(Context context) {
		// Reads the value onCreate saved under "deviceid".
		return SharedPreferencesUtil.getInstance(context).get("deviceid");
	}

	public void ShowNotification(String msg,String pushtype) {

		AppUtils.printLog_e(TAG, "ShowNotification:" + msg + "  pushtype:"+pushtype);
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(this.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true);
		mBuilder.setTicker(this.getString(R.string.app_name) + ": "
				+ msg);

		mBuilder.setContentText(msg);
		mBuilder.setContentTitle("来自" + this.getString(R.string.app_name) + "的消息");

		Intent mIntent = new Intent("com.dalralio.musictherapy.getnotification");
		mIntent.putExtra("pushtype", pushtype);
		int notifiId = getnotifiId();
		AppUtils.printLog_e(TAG, "ShowNotification:notifiId:"+notifiId);
		// The random request code keeps the PendingIntents of separate notifications apart, and
		// FLAG_ONE_SHOT lets each be sent only once.
		PendingIntent mPendingIntent = PendingIntent.getBroadcast(this,
				notifiId, mIntent,PendingIntent.FLAG_ONE_SHOT);

		mBuilder.setContentIntent(mPendingIntent);
		Notification mNotification = mBuilder.build();
		// Assigning replaces the defaults with sound only.
		mNotification.defaults = Notification.DEFAULT_SOUND;

		// A notification posted with an id already in use replaces the earlier one.
		notificationManager.notify(notifiId, mNotification);
	}
	

	/**
	 * 获取随机的notifiicationId
	 */

	public int getnotifiId() {
		int min = 10; // 最小值
		int max = 1000;

		Random random = new Random();
		// nextInt(1000) gives 0 to 999, so the id falls between 10 and 1009.
		int s = random.nextInt(max) + min;
		return s;
	}


	private void SetBroadcast() {
		IntentFilter mWifiFilter = new IntentFilter();
		// Every connectivity change, whether a connection is gained or lost, starts the network
		// check chain.
		mWifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mWifiConnectReceiver, mWifiFilter);

	}

	private void unregisterReceiver() {
		AppUtils.printLog_e(TAG, "服务 ----- 停止");
		// Failures while unregistering are ignored so onDestroy always goes on to stop the worker
		// and restart the service.
		try {
			unregisterReceiver(mWifiConnectReceiver);
			unregisterReceiver(liveReceiver);
			unregisterReceiver(messageReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * 心跳检测计时器
	 */

	private void setCheckLiveAlarmTime() {

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent intent = new Intent("android.alarm.tianads.checklive.action");

		// Request code 0 is shared with the message alarm, but the differing actions keep the two
		// PendingIntents apart; FLAG_CANCEL_CURRENT replaces any earlier one for this action.
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		int intervalMillis = 60 * 1000; // 60秒
		// RTC_WAKEUP wakes the device. The first broadcast comes 60 seconds from now and then
		// repeats every 60 seconds.
		am.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + intervalMillis, intervalMillis,
				sender);

	}

	/**
	 * 心跳检测计时器
	 */

	private void setCheckMessageAlarmTime() {

		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

		// This drives messageReceiver on the same 60-second schedule as the live check.
		Intent intent = new Intent("android.alarm.tianads.checkmessage.action");

		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		int intervalMillis = 60 * 1000; // 60秒
		am.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + intervalMillis, intervalMillis,
				sender);

	}

}
