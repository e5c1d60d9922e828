/*
 * Describes one local music track and carries it between Android components as a Parcelable. The
 * public constructor builds mkey from uid and id. The Parcel constructor must read the fields in
 * exactly the order writeToParcel writes them, because Parcel values are positional. imgByteArray
 * is never written to the parcel, so it is null after a round trip.
 */
package com.dalralio.musictherapy.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Localmusicmodel implements Parcelable {

	private String id;
	private String uid;
	private String localtitle;
	private String album;
	private String artist;
	private String path;
	private String suffix;
	private long size;
	private byte[] imgByteArray;
	private int classifyId;

	/**
	 * Selection state; defaults to false and is carried through the parcel as an int.
	 */
	private boolean isSelected = false;

	private int totalProgress;

	/**
	 * Defaults to empty, and the five-argument constructor replaces it. Example: uid "7" and id
	 * "42" give "7_42", and a null uid gives "null_42" through string concatenation. setUid and
	 * setId do not rebuild it.
	 */
	private String mkey = "";

	public Localmusicmodel(String uid, String id, String title, String suffix, String url) {
		this.uid = uid;
		this.id = id;
		this.localtitle = title;
		this.suffix = suffix;
		this.path = url;

		mkey = uid + "_" + id;
	}

	/**
	 * Order read: mkey, uid, id, classifyId, title, artist, path, suffix, album, size,
	 * totalProgress, then the selected flag. A new field has to go at the same position here and
	 * in writeToParcel, or every later value is misread.
	 */
	public Localmusicmodel(Parcel in) {
		mkey = in.readString();
		uid = in.readString();
		id = in.readString();
		classifyId = in.readInt();
		this.localtitle = in.readString();
		this.artist = in.readString();
		this.path = in.readString();
		this.suffix = in.readString();
		this.album = in.readString();
		this.size = in.readLong();
		this.totalProgress = in.readInt();
		if (in.readInt() == 1) {// isSelected is stored in the parcel as an int
			isSelected = true;
		} else {
			isSelected = false;
		}


	}


	/**
	 * The framework rebuilds instances through this Creator, which delegates to the Parcel
	 * constructor.
	 */
	public static final Creator<Localmusicmodel> CREATOR = new Creator<Localmusicmodel>() {

		@Override
		public Localmusicmodel[] newArray(int size) {
			return new Localmusicmodel[size];
		}

		@Override
		public Localmusicmodel createFromParcel(Parcel source) {
			return new Localmusicmodel(source);
		}
	};


	public void Setlocaltitle(String title) {
		this.localtitle = title;
	}

	public String Getlocaltitle() {
		return localtitle;
	}

	public void Setpath(String path) {
		this.path = path;
	}

	public String Getpath() {
		return path;
	}

	public void Setartist(String artist) {
		this.artist = artist;
	}

	public String Getartist() {
		return artist;
	}

	public void Setalbum(String album) {
		this.album = album;
	}

	public String Getalbum() {
		return album;
	}

	public void Setsize(long size) {
		this.size = size;
	}

	public long Getsize() {
		return size;
	}

	public byte[] getImgByteArray() {
		return imgByteArray;
	}

	public void setImgByteArray(byte[] imgByteArray) {
		this.imgByteArray = imgByteArray;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public int getTotalProgress() {
		return totalProgress;
	}

	public void setTotalProgress(int totalProgress) {
		this.totalProgress = totalProgress;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMkey() {
		return mkey;
	}

	public void setMkey(String mkey) {
		this.mkey = mkey;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(int classifyId) {
		this.classifyId = classifyId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mkey);
		dest.writeString(uid);
		dest.writeString(id);
		dest.writeInt(classifyId);
		dest.writeString(localtitle);
		dest.writeString(artist);
		dest.writeString(path);
		dest.writeString(suffix);
		dest.writeString(album);
		dest.writeLong(size);
		dest.writeInt(totalProgress);
		// Written as 1 or 0; on reading, any value other than 1 gives false.
		if (isSelected) {
			dest.writeInt(1);
		} else {
			dest.writeInt(0);
		}

	}

}
