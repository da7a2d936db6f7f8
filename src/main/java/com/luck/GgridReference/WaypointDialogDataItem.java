package com.luck.GgridReference;

import android.location.Location;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * One waypoint handed to WaypointDialog. Location is not Serializable, so its latitude,
 * longitude and altitude are written in its place.
 */
public class WaypointDialogDataItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public transient Location location;

	public WaypointDialogDataItem(Location location) {
		this.location = location;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeDouble(location.getLatitude());
		out.writeDouble(location.getLongitude());
		out.writeDouble(location.getAltitude());
	}

	private void readObject(ObjectInputStream in) throws IOException {
		location = new Location("");
		location.setLatitude(in.readDouble());
		location.setLongitude(in.readDouble());
		location.setAltitude(in.readDouble());
	}
}
