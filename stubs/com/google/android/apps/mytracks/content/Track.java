// Stand-in for the MyTracks API's Track.
package com.google.android.apps.mytracks.content;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/** A recorded track: its points in order. */
public class Track {
	private final List<Location> locations = new ArrayList<Location>();

	/** Adds a point. */
	public void a(Location location) {
		locations.add(location);
	}

	public List<Location> getLocations() {
		return locations;
	}
}
