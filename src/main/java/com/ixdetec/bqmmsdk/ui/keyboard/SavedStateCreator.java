/*
 * Parcelable creator the framework uses to rebuild PagerSlidingTabStrip.SavedState from a Parcel.
 */
package com.ixdetec.bqmmsdk.ui.keyboard;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator<PagerSlidingTabStrip.SavedState>
{
	@Override
	public final PagerSlidingTabStrip.SavedState createFromParcel(final Parcel in) {
		// Calls the SavedState constructor that takes the parcel plus a byte argument.
		return new PagerSlidingTabStrip.SavedState(in, (byte) 0);
	}

	@Override
	public final PagerSlidingTabStrip.SavedState[] newArray(final int size) {
		// Returns an array of nulls for the framework to fill.
		return new PagerSlidingTabStrip.SavedState[size];
	}
}
