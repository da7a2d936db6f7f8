package com.luck.GgridReference;

import android.location.Location;
import android.location.LocationListener;

import com.google.android.maps.GeoPoint;

/**
 * A new fix: the editor shows it and keeps it for My location; the coordinate screen shows the
 * last fix and, when following, moves the maps to it.
 */
class GpsLocationListener implements LocationListener {
	private final AddWaypointsFromMap map;
	private final ViewGetCoordinateFromMap activity;

	GpsLocationListener(AddWaypointsFromMap map) {
		this.map = map;
		this.activity = null;
	}

	GpsLocationListener(ViewGetCoordinateFromMap activity) {
		this.map = null;
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (map != null) {
			map.myLocationOverlay.updateLocation(location);
			map.currentLocationPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		} else {
			activity.updateLastKnownLocation();
			if (activity.followEnabled) {
				activity.refreshLocation(true, false);
			}
		}
	}
}
