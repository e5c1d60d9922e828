/*
 * Holds the description and result of one file download (source URL, target name, suffix and
 * folder, success flag, failure reason, size, resulting File and an extra-data map) and lets it
 * cross Android component or process boundaries as a Parcelable. writeToParcel and the Parcel
 * constructor work as a pair: they write and read the same fields in the same order, so any change
 * to one needs the same change in the other. getFileName and getFileDir fill in a default the
 * first time they find an empty value and store it, so later calls return that same value.
 */
package com.dalralio.musictherapy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalralio.musictherapy.AppConst;
import com.dalralio.musictherapy.utils.StringUtils;

import java.io.File;
import java.util.HashMap;

public class DownloadFileInfo implements Parcelable{

	/**
	 * Values for download_status; a new instance starts as wait_download.
	 */
	public static final int download_ing=1;
	public static final int wait_download=2;
	public static final int download_fail=3;
	
	public static final Parcelable.Creator<DownloadFileInfo> CREATOR = new Parcelable.Creator<DownloadFileInfo>() {  
        public DownloadFileInfo[] newArray(int size) {  
            return new DownloadFileInfo[size];  
        }  
        public DownloadFileInfo createFromParcel(Parcel in) {  
            return new DownloadFileInfo(in);
        }  
    };
    
	/**
	 * Reads fields in exactly the order writeToParcel writes them. The field initializers below
	 * still run before this body, so any field not read here keeps its declared default.
	 */
	public DownloadFileInfo(Parcel in){
		downloadUrlStr=in.readString();
		fileName=in.readString();
		fileSuffix=in.readString();
		fileDir=in.readString();
		// The boolean travels as an int: 1 means success, and any other value means failure.
		int tag_success=in.readInt();
		if(tag_success==1)
			isSuccess=true;
		else
			isSuccess=false;
		reason=in.readString();
		fileSize=in.readLong();
		// readSerializable returns Object, so both casts rely on the writer having stored a File
		// and a HashMap; a null that was written comes back as null.
		updateFile=(File)in.readSerializable();
		extraData=(HashMap<String, Object>)in.readSerializable();
	}
	
	private String mKey="";
	private String downloadUrlStr="";
	private String fileName="";
	private String fileSuffix="";
	private String fileDir="";/*file path*/
    private boolean isSuccess=false;/*is update success*/
    private String reason="";/*update fail reason*/
    private long fileSize=0;
    private File updateFile;
    private int downloadRate=0;
	/**
	 * Holds one of the three constants above; the setter does not check the value.
	 */
	private int download_status=DownloadFileInfo.wait_download;
	private HashMap<String, Object> extraData;
	
	public DownloadFileInfo(String mKey,String downloadUrlStr,String fileName,String fileSuffix){
		this.mKey=mKey;
		this.downloadUrlStr=downloadUrlStr;
		this.fileName=fileName;
		this.fileSuffix=fileSuffix;
	}


	public String getmKey() {
		return mKey;
	}

	public void setmKey(String mKey) {
		this.mKey = mKey;
	}

	public String getDownloadUrlStr() {
		return downloadUrlStr;
	}

	public void setDownloadUrlStr(String downloadUrlStr) {
		this.downloadUrlStr = downloadUrlStr;
	}

	/**
	 * Lazily names the file: when StringUtils.isNull reports the name as empty, it stores
	 * "downloadFile" followed by System.currentTimeMillis(), so every later call returns that same
	 * generated name.
	 */
	public String getFileName() {
		if(StringUtils.isNull(this.fileName))
			this.fileName="downloadFile"+System.currentTimeMillis();
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSuffix() {
		return fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	/**
	 * Same lazy default as getFileName, falling back to AppConst.appDir and keeping it for later
	 * calls.
	 */
	public String getFileDir() {
		if(StringUtils.isNull(this.fileDir))
			this.fileDir=AppConst.appDir;
		return fileDir;
	}

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public File getUpdateFile() {
		return updateFile;
	}

	public void setUpdateFile(File updateFile) {
		this.updateFile = updateFile;
	}
	public int getDownloadRate() {
		return downloadRate;
	}
	public void setDownloadRate(int downloadRate) {
		this.downloadRate = downloadRate;
	}
	public int getDownload_status() {
		return download_status;
	}

	public void setDownload_status(int download_status) {
		this.download_status = download_status;
	}
	
	public HashMap<String, Object> getExtraData() {
		return extraData;
	}

	public void setExtraData(HashMap<String, Object> extraData) {
		this.extraData = extraData;
	}


	@Override
	public int describeContents() {
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(downloadUrlStr);
		dest.writeString(fileName);
		dest.writeString(fileSuffix);
		dest.writeString(fileDir);
		// Encoded as 1 or 0 to match the int check in the Parcel constructor.
		if(isSuccess)
			dest.writeInt(1);
		else
			dest.writeInt(0);
		dest.writeString(reason);
		dest.writeLong(fileSize);
		// Both go through Java serialization, so every value put into extraData must itself be
		// Serializable or the write fails.
		dest.writeSerializable(updateFile);
		dest.writeSerializable(extraData);
	}



}
