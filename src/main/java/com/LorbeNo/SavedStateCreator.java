/*
 * Parcelable creator that hands each parcel to the state's parcel constructor, which must read in
 * writeToParcel's order; newArray returns an array of nulls.
 */
package com.LorbeNo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ViewCoordinateSavedState from the Parcel its writeToParcel filled.
 */
public class SavedStateCreator implements Parcelable.Creator<ViewCoordinateSavedState> {

	@Override
	public ViewCoordinateSavedState createFromParcel(Parcel parcel) {
		return new ViewCoordinateSavedState(parcel);
	}

	@Override
	public ViewCoordinateSavedState[] newArray(int size) {
		return new ViewCoordinateSavedState[size];
	}
}
