/*
 * Carries a viewing state (waypoint index and id, two zoom levels, an enabled flag and two
 * locations) through a Parcel. The Parcel constructor reads the fields back in exactly the order
 * writeToParcel writes them, so the two must change together. CREATOR is the static field Android
 * looks up to rebuild instances, here a SavedStateCreator.
 */
package com.LorbeNo;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the waypoint index and id, the two maps' zooms, an enabled flag and the current and
 * target locations across a Parcel round trip.
 */
public class ViewCoordinateSavedState implements Parcelable{
	public static final Parcelable.Creator CREATOR = new SavedStateCreator();
	private int waypointIndex, waypointId;
	private int mapZoom, osmZoom;
	private boolean enabled;
	private Location currentLocation, targetLocation;

	public ViewCoordinateSavedState() {
	}

	/**
	 * Reads the four ints, the flag and the two locations in the order writeToParcel wrote them;
	 * changing the order on only one side shifts every later value onto the wrong field.
	 */
	public ViewCoordinateSavedState(Parcel parcel) {
		this.waypointIndex = parcel.readInt();
		this.waypointId = parcel.readInt();
		this.mapZoom = parcel.readInt();
		this.osmZoom = parcel.readInt();
		// The flag is stored as 0 for true, and any other int reads back as false.
		this.enabled = parcel.readInt() == 0 ? true : false;
		this.currentLocation = (Location) parcel.readParcelable(Location.class.getClassLoader());
		this.targetLocation = (Location) parcel.readParcelable(Location.class.getClassLoader());
	}

	public final int getWaypointIndex() {
		return this.waypointIndex;
	}

	public final void setWaypointIndex(int waypointIndex) {
		this.waypointIndex = waypointIndex;
	}

	public final void setCurrentLocation(Location location) {
		this.currentLocation = location;
	}

	public final int getWaypointId() {
		return this.waypointId;
	}

	public final void setWaypointId(int waypointId) {
		this.waypointId = waypointId;
	}

	public final void setTargetLocation(Location location) {
		this.targetLocation = location;
	}

	public final Location getCurrentLocation() {
		return this.currentLocation;
	}

	public final void setMapZoom(int mapZoom) {
		this.mapZoom = mapZoom;
	}

	public final Location getTargetLocation() {
		return this.targetLocation;
	}

	public final void setOsmZoom(int osmZoom) {
		this.osmZoom = osmZoom;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public final int getMapZoom() {
		return this.mapZoom;
	}

	public final int getOsmZoom() {
		return this.osmZoom;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(this.waypointIndex);
		parcel.writeInt(this.waypointId);
		parcel.writeInt(this.mapZoom);
		parcel.writeInt(this.osmZoom);
		// Writes 0 when enabled and 1 when not; the Parcel constructor maps 0 back to true, so a
		// round trip keeps the value.
		parcel.writeInt(this.enabled ? 0 : 1);
		// A null location is written as null and read back as null.
		parcel.writeParcelable(this.currentLocation, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
		parcel.writeParcelable(this.targetLocation, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	}
}
