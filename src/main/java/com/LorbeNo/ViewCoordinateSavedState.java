package com.LorbeNo;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the view's scroll, cursor, enabled flag and two locations across a Parcel round trip.
 */
public class ViewCoordinateSavedState implements Parcelable{
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	private int scrollX, scrollY;
	private int cursorX, cursorY;
	private boolean enabled;
	private Location startLocation, endLocation;

	public ViewCoordinateSavedState() {
	}

	/**
	 * Fields are read in exactly the order writeToParcel writes them. Adding or reordering a field
	 * means changing both methods together.
	 */
	public ViewCoordinateSavedState(Parcel parcel) {
		this.scrollX = parcel.readInt();
		this.scrollY = parcel.readInt();
		this.cursorX = parcel.readInt();
		this.cursorY = parcel.readInt();
		// The flag is stored inverted: 0 means enabled, and any other value means disabled.
		this.enabled = parcel.readInt() == 0 ? true : false;
		this.startLocation = (Location) parcel.readParcelable(Location.class.getClassLoader());
		this.endLocation = (Location) parcel.readParcelable(Location.class.getClassLoader());
	}

	public final int getScrollX() {
		return this.scrollX;
	}

	public final void setScrollX(int scrollX) {
		this.scrollX = scrollX;
	}

	public final void setStartLocation(Location location) {
		this.startLocation = location;
	}

	public final int getScrollY() {
		return this.scrollY;
	}

	public final void setScrollY(int scrollY) {
		this.scrollY = scrollY;
	}

	public final void setEndLocation(Location location) {
		this.endLocation = location;
	}

	public final Location getStartLocation() {
		return this.startLocation;
	}

	public final void setCursorX(int cursorX) {
		this.cursorX = cursorX;
	}

	public final Location getEndLocation() {
		return this.endLocation;
	}

	public final void setCursorY(int cursorY) {
		this.cursorY = cursorY;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final int getCursorX() {
		return this.cursorX;
	}

	public final int getCursorY() {
		return this.cursorY;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.scrollX);
		parcel.writeInt(this.scrollY);
		parcel.writeInt(this.cursorX);
		parcel.writeInt(this.cursorY);
		parcel.writeInt(this.enabled ? 0 : 1);
		// A null location is written as null and read back as null.
		parcel.writeParcelable(this.startLocation, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		parcel.writeParcelable(this.endLocation, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
}
