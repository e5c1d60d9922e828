/*
 * Holds app-wide constants: storage paths built under the external storage root, web page
 * addresses, and the screen size, which is measured once from an Activity and then cached in
 * static fields.
 */
package com.dalralio.musictherapy;

import android.app.Activity;
import android.os.Environment;
import android.view.WindowManager;

import com.dalralio.musictherapy.utils.AppUtils;

public class AppConst {

	
	public static String AppTAG="MusicTherapyProject";
	/**
	 * Read once when the class loads; every path below is built from it, so appDir is SDCARD +
	 * "/MusicTherapyProject" and musicDir adds "/music" to that.
	 */
	public static final String SDCARD=Environment.getExternalStorageDirectory()
			.toString();
	
	public static final String appDirName = "MusicTherapyProject"; // 整个App文件的目录管理。
	public static final String appid = "com.dalralio.musictherapy";
	public static final String packageName = "com.dalralio.musictherapy"; // App包名
	
	public static final String appDir = SDCARD + "/"+appDirName;
	public static final String cacheDir = appDir + "/universal_cache_dir"; // 缓存目录。
	public static final String musicDir = appDir + "/music"; // 音乐保存文件夹

	public static final String testImgPath=AppConst.SDCARD+"/"+appDirName+"/test_result.jpg";
	
	public static final String testImgPath_Ts=AppConst.SDCARD+"/"+appDirName+"/test_result_ts.jpg";
	
	public static final String dnowLink="http://www.service.example/api/static/downloadApp.html";//下载链接
	
	public static final String serviceLink="http://www.service.example/api/audiocure/index.html";//家庭医生
	
	public static final String yuzhuceLink="http://www.service.example/api/static/reg.html?invitation_code=";//预注册

	
	/**
	 * Zero means not yet measured: the first call reads the given activity's default display and
	 * caches the value, and later calls return the cached value without using their activity
	 * argument.
	 */
	private static int screenWidth=0;
	private static int screenHeight=0;
	
	public static int getScreenWidth(Activity activity) {
		if (screenWidth == 0) {
			WindowManager wm = activity.getWindowManager();
			int width = wm.getDefaultDisplay().getWidth();
			screenWidth = width;
			AppUtils.printLog_d("screenWH", "screenW:" + screenWidth);
		}
		return screenWidth;
	}

	public static int getScreenHeight(Activity activity) {
		if (screenHeight == 0) {
			WindowManager wm = activity.getWindowManager();
			int height = wm.getDefaultDisplay().getHeight();
			screenHeight = height;
			AppUtils.printLog_d("screenWH", "screenH:" + screenHeight);
		}
		return screenHeight;
	}


}
