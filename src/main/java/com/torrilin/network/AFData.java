/*
 * A parcelable record holding only a numeric id, which writeToParcel writes as a single long;
 * AFVersionInfo builds on it.
 */
package com.torrilin.network;

import android.os.Parcel;
import android.os.Parcelable;

public class AFData implements Parcelable {
	protected long mId;

	public AFData() {
	}

	public long getId() {
		return mId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(mId);
	}
}
