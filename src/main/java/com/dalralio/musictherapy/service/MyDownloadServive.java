/*
 * Runs music and app-update downloads in the background for bound clients and reports their
 * progress through notifications, broadcasts and toasts. Music requests go into a shared list
 * keyed by mKey, and handleADownLoadFile starts up to five worker threads in a thread group. Each
 * updateThread writes to a temporary file, then posts success, progress or failure messages to a
 * handler on the service's thread. That handler updates the list, the counters and the
 * notification, records finished music in the database, and calls handleADownLoadFile again so
 * waiting entries start. App updates skip the list and run on a plain thread with their own
 * progress notification.
 */
package com.dalralio.musictherapy.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.dalralio.musictherapy.AppConst;
import com.dalralio.musictherapy.R;
import com.dalralio.musictherapy.db.DbSqlHelper;
import com.dalralio.musictherapy.model.DownloadFileInfo;
import com.dalralio.musictherapy.utils.AppUtils;
import com.dalralio.musictherapy.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyDownloadServive extends Service {
	/** 下载文件信息 */
	public static final String extra_downloadFileInfo = "downloadFileInfo";
	public static final int DOWNLOAD_SUCCESS = 1;
	/**
	 * Sent for each progress step, not for a finished download; msg.arg1 holds the percentage.
	 */
	public static final int DOWNLOAD_COMPLETE = 2;
	public static final int DOWNLOAD_FALL = 3;
	private final int notifiId = 1099;// 通知id
	/**
	 * Kept separate from notifiId so the music notification and the update-progress notification
	 * do not replace each other.
	 */
	private final int appNotifiId = 1100;// 下载app的通知id
	/** 正在下载的文件个数 */
	private int downIngNum = 0;
	/** 文件下载成功个数 */
	public static int downOverNum = 0;
	/** 文件下载失败的个数 */
	public int downFailNum = 0;
	/** 刷新通知栏ui */
	private NotificationManager updateNotificationMgr;
	private Notification downloadNotification;// 音乐下载通知
	private NotificationCompat.Builder appUpadteBuilder;// apk更新进度通知
	private List<DownloadFileInfo> nowDownloadList = new ArrayList<DownloadFileInfo>();// 正在下载的列表
	/**
	 * 下载线程组，把所有的下载线程加入到该组,
	 * 只允许存活5个线程，如果下载过程遇到错误的话，会在handler中抛出错误提示用户
	 **/
	private ThreadGroup downloadThreadGroup;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the service, so worker
	 * threads can hand results back here. Every list, counter and notification change then happens
	 * on that one thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_SUCCESS:
				downLoadSuccess(msg);
				break;

			case DOWNLOAD_COMPLETE:
				updateProgress(msg);
				break;
			case DOWNLOAD_FALL:
				AppUtils.printLog_d("MyDownloadServive", "FALL");
				downLoadFail(msg);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		AppUtils.printLog_d("MyDownloadServive", "=onBind");
		return new MyBinder();
	}

	public class MyBinder extends Binder {
		public MyDownloadServive getService() {
			return MyDownloadServive.this;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		AppUtils.printLog_d("MyDownloadServive", "=onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * Returns the live list itself, so callers see status and rate changes as they happen.
	 */
	public List<DownloadFileInfo> getNowDownloadList() {
		return nowDownloadList;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		updateNotificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		AppUtils.printLog_d("MyDownloadServive", "=onCreate");
		// The list is already created at its declaration, so only the thread group is normally
		// built here. getDownloadingNum and handleADownLoadFile need onCreate to have run first.
		if (nowDownloadList == null) {
			nowDownloadList = new ArrayList<DownloadFileInfo>();
		}
		if (downloadThreadGroup == null) {
			downloadThreadGroup = new ThreadGroup("downloadThreadGroup");
		}
	}

	/**
	 * A null request does nothing. A request whose key is already queued or running also does
	 * nothing, unless that earlier attempt failed.
	 */
	public void startLoadMp3(DownloadFileInfo downloadInfo) {
		AppUtils.printLog_d("MyDownloadServive", "=startLoadMp3");

		boolean isChangeList = false;
		if (downloadInfo != null) {
			// 判断下载列表是否需要变化
			isChangeList = checkAndAddFileToLoadList(downloadInfo);
		}
		if (isChangeList) {
			handleADownLoadFile();
		}
	}

	/**
	 * 下载apk更新文件
	 */
	public void startLoadApk(DownloadFileInfo downloadInfo) {
		AppUtils.printLog_d("MyDownloadServive", "=startLoadApk");
		if (downloadInfo == null) {
			AppUtils.ShowToast(MyDownloadServive.this, "apk下载失败");
			return;
		} else if (StringUtils.isNull(downloadInfo.getDownloadUrlStr())) {
			AppUtils.ShowToast(MyDownloadServive.this, "apk下载链接失效");
			return;
		}
		AppUtils.printLog_d("MyDownloadServive",
				"apk url:" + downloadInfo.getDownloadUrlStr());
		String SDPATH = AppConst.SDCARD;
		if (SDPATH != null && !SDPATH.equals("")) {
			showProgressNotify();
			new Thread(new updateThread(downloadInfo)).start();
		} else {
			AppUtils.ShowToast(MyDownloadServive.this, "下载失败，请检查SD卡是否插入");
		}
	}

	/**
	 * 该方法会返回正在下载的线程组的线程数量
	 * 
	 * @return
	 */
	public int getDownloadingNum() {
		return downloadThreadGroup.activeCount();
	}

	/**
	 * 下载更新文件的线程
	 */
	class updateThread implements Runnable {
		private DownloadFileInfo downloadInfo = null;
		private File updateFile;

		public updateThread(DownloadFileInfo downloadFileInfo) {
			downloadInfo = downloadFileInfo;
		}

		@Override
		public void run() {
			AppUtils.printLog_d("MyDownloadServive",
					"开启线程下载:" + downloadInfo.getFileName());
			if (downloadInfo == null) {
				return;
			}
			boolean is_success = true;
			long downSize;
			try {
				String fileRealFullName = downloadInfo.getFileName()
						+ downloadInfo.getFileSuffix();
				String fileTsFullName = downloadInfo.getFileName()
						+ ".download";
				updateFile = new File(downloadInfo.getFileDir() + "/"
						+ fileTsFullName);
				File file = new File(updateFile.getParent());
				if (!file.exists()) {
					file.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}
				downSize = downloadFile(downloadInfo.getmKey(),
						downloadInfo.getDownloadUrlStr(), updateFile,
						fileRealFullName);
				// A result of zero bytes counts as failure, just like an exception.
				if (downSize > 0) {
					File updateFile2 = new File(downloadInfo.getFileDir()
							+ "/" + fileRealFullName);
					updateFile.renameTo(updateFile2);
					downloadInfo.setSuccess(true);
					downloadInfo.setFileSize(downSize);
					downloadInfo.setUpdateFile(updateFile2);
					Message msg = handler.obtainMessage();
					msg.what = DOWNLOAD_SUCCESS;
					Bundle bundle = new Bundle();
					bundle.putParcelable(extra_downloadFileInfo, downloadInfo);
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					is_success = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				is_success = false;
			}
			// On any failure the temporary file is deleted and the size reset to 0. The handler
			// then receives DOWNLOAD_FALL with a reason string.
			if (!is_success) {// 下载失败
				// 删除临时文件
				if (updateFile != null && updateFile.exists()) {
					updateFile.delete();
				}
				downloadInfo.setSuccess(false);
				downloadInfo.setReason(downloadInfo.getFileName()
						+ downloadInfo.getFileSuffix() + " 下载失败");
				downloadInfo.setFileSize(0);
				Message msg = handler.obtainMessage();
				msg.what = DOWNLOAD_FALL;
				Bundle bundle = new Bundle();
				bundle.putParcelable(extra_downloadFileInfo, downloadInfo);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	};

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		AppUtils.printLog_d("MyDownloadServive", "=onStart");
	}

	/**
	 * Builds the status text from the non-zero counters only. For example, 2 downloading, 1 done
	 * and 0 failed give "2个正在下载   1个下载完成   ". When all three are zero, the text is empty.
	 */
	private String getNotificationMessage() {
		String strMessage = "";
		if (downIngNum != 0) {
			strMessage += downIngNum + "个正在下载   ";
		}
		if (downOverNum != 0) {
			strMessage += downOverNum + "个下载完成   ";
		}
		if (downFailNum != 0) {
			strMessage += downFailNum + "个下载失败";
		}
		return strMessage;
	}

	/**
	 * Matches entries by mKey. A new key is appended and returns true. A queued key whose last
	 * attempt failed is reset to wait_download and returns true, so it is retried. Any other
	 * duplicate returns false and leaves the list unchanged.
	 */
	private boolean checkAndAddFileToLoadList(DownloadFileInfo downloadFileInfo) {
		boolean isChangeloadList = true;
		DownloadFileInfo downloadFileInfo_old = null;
		// 判断需要下载的文件是否已经在下载列表中
		for (int i = 0; i < nowDownloadList.size(); i++) {
			downloadFileInfo_old = nowDownloadList.get(i);
			if (downloadFileInfo.getmKey().equals(
					downloadFileInfo_old.getmKey())) {
				// 如果该文件状态是失败，则更改该文件下载状态，从新下载
				if (downloadFileInfo_old.getDownload_status() == DownloadFileInfo.download_fail) {
					downloadFileInfo_old
							.setDownload_status(DownloadFileInfo.wait_download);
				} else {
					isChangeloadList = false;
				}
				return isChangeloadList;
			}
		}
		AppUtils.printLog_d("MyDownloadServive",
				"checkAndAddFileToLoadList url="
						+ downloadFileInfo.getDownloadUrlStr());
		nowDownloadList.add(downloadFileInfo);
		return isChangeloadList;
	}

	/**
	 * Walks the list in order and starts entries in wait_download until five threads are active.
	 * It stops at the first waiting entry it cannot start, so later entries wait for the next
	 * call, which follows each success or failure.
	 */
	private void handleADownLoadFile() {
		DownloadFileInfo downloadInfo;
		for (int i = 0; i < nowDownloadList.size(); i++) {
			downloadInfo = nowDownloadList.get(i);
			if (downloadInfo.getDownload_status() == DownloadFileInfo.wait_download) {
				AppUtils.printLog_d("MyDownloadServive", "handleADownLoadFile："
						+ downloadInfo.getFileName());
				// An entry without a URL is reported as failed right away. sendDownResultBroadcast
				// calls back into this method, so the scan resumes from the start.
				if (StringUtils.isNull(downloadInfo.getDownloadUrlStr())) {
					downloadInfo.setSuccess(false);
					downloadInfo.setReason(downloadInfo.getFileName()
							+ downloadInfo.getFileSuffix() + " 下载链接失效");
					downloadInfo.setFileSize(0);
					sendDownResultBroadcast(downloadInfo);
					continue;
				}
				String SDPATH = AppConst.SDCARD;
				if (SDPATH != null && !SDPATH.equals("")) {
					// The new thread is not active yet, so the count is raised by one before
					// sendNotification shows it.
					downIngNum = downloadThreadGroup.activeCount();

					AppUtils.printLog_d("MyDownloadServive", "当前下载线程数："
							+ downIngNum);
					if (downIngNum < 5) {
						downloadInfo
								.setDownload_status(DownloadFileInfo.download_ing);
						downIngNum = downIngNum + 1;
						sendNotification();
						new Thread(downloadThreadGroup, new updateThread(
								downloadInfo)).start();
					} else {
						AppUtils.printLog_d("MyDownloadServive", "等待下载");
						break;
					}
				} else {
					downloadInfo.setSuccess(false);
					downloadInfo.setReason(downloadInfo.getFileName()
							+ downloadInfo.getFileSuffix()
							+ " 下载失败，请检查SD卡是否插入");
					downloadInfo.setFileSize(0);
					sendDownResultBroadcast(downloadInfo);
				}
			}
		}
	}

	/**
	 * Finishes one music download on the handler thread. It updates the counters and notification,
	 * broadcasts "musictherapy_musicDounloadAction" with the file info, then calls
	 * handleADownLoadFile so waiting entries can take the freed slot.
	 */
	private void sendDownResultBroadcast(DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo.isSuccess()) {
			downIngNum = downloadThreadGroup.activeCount();
			downOverNum = downOverNum + 1;
			// The success branch assumes downloadNotification already exists. Any music download
			// that reached a worker thread went through sendNotification first.
			downloadNotification.contentView.setTextViewText(
					R.id.tv_custom_content, getNotificationMessage());
			downloadNotification.defaults = Notification.DEFAULT_SOUND;
			updateNotificationMgr.notify(notifiId, downloadNotification);

			// Finished files are removed from the list by key, so asking for the same key again
			// starts a new download.
			int removeIndex = -1;
			for (int i = 0; i < nowDownloadList.size(); i++) {
				if (downloadFileInfo.getmKey().equals(
						nowDownloadList.get(i).getmKey())) {
					removeIndex = i;
					break;
				}
			}
			if (removeIndex != -1) {
				AppUtils.printLog_d("MyDownloadServive", "下载成功，移除下载文件:"
						+ downloadFileInfo.getFileName());
				nowDownloadList.remove(removeIndex);
			}

		} else {
			// Failed entries are not removed. This lets checkAndAddFileToLoadList restart them
			// later.
			downloadFileInfo.setDownload_status(DownloadFileInfo.download_fail);
			downIngNum = downloadThreadGroup.activeCount();
			downFailNum = 0;
			for (int i = 0; i < nowDownloadList.size(); i++) {
				if (nowDownloadList.get(i).getDownload_status() == DownloadFileInfo.download_fail) {
					downFailNum = downFailNum + 1;
				}
			}

			// A download that failed before any started has no notification yet; this builds it.
			sendNotification();
		}
		Intent downBroadcastIntent = new Intent(
				"musictherapy_musicDounloadAction");
		downBroadcastIntent.putExtra(extra_downloadFileInfo, downloadFileInfo);
		sendBroadcast(downBroadcastIntent);
		handleADownLoadFile();
	}

	/**
	 * 下载文件，返回已下载的字节数
	 * 
	 * @throws Exception
	 */
	public long downloadFile(String mKey, String downloadUrl, File saveFile,
			String fileFullName) throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fileOut = null;
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			// currentSize starts at 0 and is never changed in this method, so the RANGE header is
			// not sent and every download starts from the first byte.
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("conection net 404！");
			}
			is = httpConnection.getInputStream();
			fileOut = new FileOutputStream(saveFile);
			byte[] buffer = new byte[1024];
			int readsize = 0;
			while ((readsize = is.read(buffer)) != -1) {
				fileOut.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用卡顿，每20%左右才往Handler发送一次
				int tmp = (int) (totalSize * 100 / updateTotalSize);
				// Progress is sent in steps of 20. The first chunk always sends 20. After that,
				// the next message goes out only once the real percentage passes the last step
				// plus 20. For example, at 41% it sends 40, and at 61% it sends 60. The real
				// percentage cannot pass 100, so the last step sent is 80.
				if (downloadCount == 0 || tmp - 20 > downloadCount) {
					downloadCount += 20;
					Message msg = handler.obtainMessage();
					msg.what = DOWNLOAD_COMPLETE;
					msg.arg1 = downloadCount;
					Bundle bundle = new Bundle();
					bundle.putString("mkey", mKey);
					bundle.putString("fileFullName", fileFullName);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fileOut != null) {
				fileOut.close();
			}
		}
		return totalSize;
	}

	/**
	 * Builds the music notification once, with a custom layout whose tap sends the
	 * "com.dalralio.musictherapy.getnotification" broadcast with pushtype "download". Each call
	 * then only refreshes the status text and re-posts under notifiId.
	 */
	private void sendNotification() {
		if (downloadNotification == null) {
			Intent updateIntent = new Intent("com.dalralio.musictherapy.getnotification");
			updateIntent.putExtra("pushtype", "download");
			PendingIntent updatePendingIntent = PendingIntent.getBroadcast(
					this, notifiId, updateIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// 自定义RemoteView内容
			RemoteViews view_custom = new RemoteViews(getPackageName(),
					R.layout.download_notification);
			view_custom.setImageViewResource(R.id.custom_icon, R.drawable.logo);
			view_custom.setTextViewText(R.id.tv_custom_title, "音乐下载 点击查看");
			view_custom.setTextViewText(R.id.tv_custom_content, "音乐正在下载");

			// 使用builder先构建Notification
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setContent(view_custom)
					.setContentIntent(updatePendingIntent)
					.setWhen(System.currentTimeMillis()).setTicker("音乐下载通知")
					.setAutoCancel(true).setSmallIcon(R.drawable.logo);

			// 最后调用build（）
			downloadNotification = mBuilder.build();
			// The RemoteViews is stored on the notification so later refreshes can change its text
			// in place.
			downloadNotification.contentView = view_custom;
		}
		downloadNotification.contentView.setTextViewText(
				R.id.tv_custom_content, getNotificationMessage());
		updateNotificationMgr.notify(notifiId, downloadNotification);
	}

	/**
	 * 显示进度更新的notify
	 */
	public void showProgressNotify() {
		if (appUpadteBuilder == null) {
			appUpadteBuilder = new NotificationCompat.Builder(this);
			appUpadteBuilder.setWhen(System.currentTimeMillis())
					.setContentIntent(getDefalutIntent(0))
					.setDefaults(Notification.DEFAULT_VIBRATE)
					.setSmallIcon(R.drawable.logo)
					.setContentTitle(getString(R.string.app_name) + "更新下载")
					.setContentText("进度:").setTicker("app更新下载")
					.setProgress(100, 0, false);
		}
		updateNotificationMgr.notify(appNotifiId, appUpadteBuilder.build());
	}

	/**
	 * 更新下载的进度条
	 */
	private void updateProgress(Message msg) {
		String mKey = "";
		String fullName = "";
		if (msg.getData() != null) {
			mKey = msg.getData().getString("mkey");
			fullName = msg.getData().getString("fileFullName");
		}
		if (fullName.contains(".apk")) {
			appUpadteBuilder.setProgress(100, msg.arg1, false).setContentText(
					"进度：" + msg.arg1 + "%");
			updateNotificationMgr.notify(appNotifiId, appUpadteBuilder.build());
		} else if (fullName.contains(".mp3")
				|| fullName.contains(".MP3")) {
			if (!StringUtils.isNull(mKey)) {
				for (int i = 0; i < nowDownloadList.size(); i++) {
					DownloadFileInfo downloadFileInfo = nowDownloadList.get(i);
					if (mKey.equals(downloadFileInfo.getmKey())) {
						downloadFileInfo
								.setDownload_status(DownloadFileInfo.download_ing);
						downloadFileInfo.setDownloadRate(msg.arg1);
						break;
					}
				}
			}
			Intent downBroadcastIntent = new Intent(
					"musictherapy_download_progress");
			// The extra is named "downloadUrl" but carries the entry's mKey.
			downBroadcastIntent.putExtra("downloadUrl", mKey);
			downBroadcastIntent.putExtra("progress", msg.arg1);
			sendBroadcast(downBroadcastIntent);
		}

	}

	/**
	 * An update package gets a finished progress notification and starts the system installer on
	 * the saved file. A music file is saved as a play record built from its extraData map, then
	 * goes through sendDownResultBroadcast. Every non-null result ends with a success toast.
	 */
	private void downLoadSuccess(Message msg) {
		DownloadFileInfo downloadInfo = null;
		if (msg.getData() != null) {
			downloadInfo = msg.getData().getParcelable(
					extra_downloadFileInfo);
		}
		if (downloadInfo != null) {
			if (downloadInfo.getFileSuffix().equals(".apk")) {
				appUpadteBuilder.setContentText("下载完成").setProgress(0, 0, false);
				updateNotificationMgr.notify(appNotifiId,
						appUpadteBuilder.build());
				// 下载完毕后变换通知形式
				// 装载APK路径
				Uri uri = Uri.fromFile(downloadInfo.getUpdateFile());
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				startActivity(intent);
			} else if (downloadInfo.getFileSuffix()
					.equals(".mp3")
					|| downloadInfo.getFileSuffix()
							.equals(".MP3")) {
				// 下载成功后，就存入数据库
				HashMap<String, Object> extraData = downloadInfo.getExtraData();
				if (extraData != null) {
					String key = (String) extraData.get("musicKey");
					String uid = (String) extraData.get("uid");
					String id = (String) extraData.get("musicId");
					// Unboxing classifyId requires that key to be present in extraData as an
					// Integer.
					int classifyId = (Integer) extraData.get("classifyId");
					String songName = (String) extraData.get("musicName");
					String singer = (String) extraData.get("musicSinger");
					String filePath = downloadInfo.getFileDir() + "/"
							+ downloadInfo.getFileName()
							+ downloadInfo.getFileSuffix();
					DbSqlHelper.getInstance(getApplicationContext())
							.addPlayRecord(key, uid, id, classifyId, songName,
									singer, filePath);
				}
				sendDownResultBroadcast(downloadInfo);
			}
			String reason = downloadInfo.getFileName()
					+ downloadInfo.getFileSuffix() + " 下载成功";
			AppUtils.ShowToastLong(MyDownloadServive.this, reason);
		}
	}

	/**
	 * Only music failures go through sendDownResultBroadcast, which marks them failed and lets the
	 * queue move on. Every non-null failure shows a toast.
	 */
	private void downLoadFail(Message msg) {
		DownloadFileInfo downloadInfo = null;
		if (msg.getData() != null) {
			downloadInfo = msg.getData().getParcelable(
					extra_downloadFileInfo);
		}
		if (downloadInfo != null) {
			if (downloadInfo.getFileSuffix().equals(".apk")) {

			} else if (downloadInfo.getFileSuffix()
					.equals(".mp3")
					|| downloadInfo.getFileSuffix()
							.equals(".MP3")) {
				sendDownResultBroadcast(downloadInfo);
			}
			String reason = downloadInfo.getFileName()
					+ downloadInfo.getFileSuffix() + " 下载失败";
			AppUtils.ShowToastLong(MyDownloadServive.this, reason);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppUtils.printLog_d("MyDownloadServive", "onDestroy");
	}

	/**
	 * 获取默认的pendingIntent
	 */
	public PendingIntent getDefalutIntent(int flags) {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), flags);
		return pendingIntent;
	}
}
