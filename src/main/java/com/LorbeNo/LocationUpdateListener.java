package com.LorbeNo;

import android.location.Location;
import android.location.LocationListener;

/** A new fix: shows the last fix and, when following, moves the maps to it. */
class LocationUpdateListener implements LocationListener {
	private final ViewGetCoordinateFromMap activity;

	LocationUpdateListener(ViewGetCoordinateFromMap activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.refreshLocation();
		if (activity.followMode) {
			activity.moveToLastKnownLocation(true, false);
		}
	}
}
