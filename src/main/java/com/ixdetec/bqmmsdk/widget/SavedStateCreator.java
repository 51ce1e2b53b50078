/*
 * Parcelable creator that Android uses to rebuild AnimDownloadProgressButton.SavedState from a
 * parcel. It calls the SavedState constructor that takes the parcel plus a byte argument. newArray
 * returns an array of the requested size filled with nulls.
 */
package com.ixdetec.bqmmsdk.widget;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("all")
final class SavedStateCreator implements Parcelable.Creator<AnimDownloadProgressButton.SavedState> {
	public final AnimDownloadProgressButton.SavedState createFromParcel(Parcel parcel) {
		return createSavedState(parcel);
	}

	public final AnimDownloadProgressButton.SavedState[] newArray(int size) {
		return createArray(size);
	}

	private static AnimDownloadProgressButton.SavedState createSavedState(Parcel in) {
		return new AnimDownloadProgressButton.SavedState(in, (byte) 0);
	}

	private static AnimDownloadProgressButton.SavedState[] createArray(int size) {
		return new AnimDownloadProgressButton.SavedState[size];
	}
}
