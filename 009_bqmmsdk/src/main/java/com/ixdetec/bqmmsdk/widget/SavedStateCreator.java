/*
 * Rebuilds AnimDownloadProgressButton.SavedState objects from a Parcel and allocates typed arrays
 * of them. The private static helpers do the same work as the public overrides.
 */
package com.ixdetec.bqmmsdk.widget;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<AnimDownloadProgressButton.SavedState> {
	private static AnimDownloadProgressButton.SavedState createInstance(Parcel source) {
		return new AnimDownloadProgressButton.SavedState(source, (byte) 0);
	}

	private static AnimDownloadProgressButton.SavedState[] newSavedStateArray(int size) {
		return new AnimDownloadProgressButton.SavedState[size];
	}

	/**
	 * Every state is built with the (Parcel, byte) constructor, and a zero byte is passed.
	 * createInstance makes the same call.
	 */
	public final AnimDownloadProgressButton.SavedState createFromParcel(Parcel source) {
		return new AnimDownloadProgressButton.SavedState(source, (byte) 0);
	}

	public final AnimDownloadProgressButton.SavedState[] newArray(int size) {
		return new AnimDownloadProgressButton.SavedState[size];
	}
}
