package com.LorbeNo;

import android.location.Location;
import android.location.LocationListener;

import com.google.android.maps.GeoPoint;

/** A new fix: the editor shows it and keeps it for My location. */
class MyLocationUpdateListener implements LocationListener {
	private final AddWaypointsFromMap map;

	MyLocationUpdateListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public void onLocationChanged(Location location) {
		map.myLocationLayer.updateLocation(location);
		map.myLocationPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	}
}
