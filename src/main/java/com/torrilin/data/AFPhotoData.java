/*
 * A photo record with creation time, id, local and thumbnail paths, and full and thumbnail URLs,
 * made Parcelable by hand. writeToParcel writes the id as a long and then four strings in a fixed
 * order, and the Parcel constructor reads them back in that same order. The creation time and
 * photo id are not written, so both are null on a copy rebuilt from a Parcel.
 */
package com.torrilin.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.torrilin.network.AFData;

import java.util.Date;

public class AFPhotoData extends AFData {

	private Date mCreateTime;
	private String mPath;
	private String mPhotoId;
	private String mThumbUrl;
	private String mUrl;
	private String mThumbPath;

	public Date getCreateTime() {
		return mCreateTime;
	}

	public void setCreateTime(Date createTime) {
		this.mCreateTime = createTime;
	}

	public void setPath(String path) {
		mPath = path;
	}
	
	public String getPath() {
		return mPath;
	}
	
	public String getThumbUrl() {
		return mThumbUrl;
	}

	public void setThumbUrl(String url) {
		mThumbUrl = url;
	}
	
	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getPhotoId() {
		return mPhotoId;
	}

	public void setPhotoId(String mPhotoId) {
		this.mPhotoId = mPhotoId;
	}

	public void setThumbPath(String thumbnail) {
		mThumbPath = thumbnail;

	}

	public String getThumbPath() {
		return mThumbPath;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order of writes must match the order of reads in the Parcel constructor; changing
		// one without the other shifts every field that follows.
		dest.writeLong(mId);
		dest.writeString(mThumbPath);
		dest.writeString(mPath);
		dest.writeString(mThumbUrl);
		dest.writeString(mUrl);
	}

	/**
	 * Android looks up this static CREATOR field by name when it rebuilds an AFPhotoData from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<AFPhotoData> CREATOR = new Parcelable.Creator<AFPhotoData>() {
		public AFPhotoData[] newArray(int size) {
			return new AFPhotoData[size];
		}

		public AFPhotoData createFromParcel(Parcel source) {
			return new AFPhotoData(source);
		}
	};

	public AFPhotoData() {
	}

	public AFPhotoData(Parcel in) {
		// the id is written as a long
		mId = (int) in.readLong();
		mThumbPath = in.readString();
		mPath = in.readString();
		mThumbUrl = in.readString();
		mUrl = in.readString();
	}
}
