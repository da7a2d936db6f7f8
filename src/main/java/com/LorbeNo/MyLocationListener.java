package com.LorbeNo;

import android.view.View;

/**
 * The editor centres both maps on the own position; the coordinate screen moves to it and
 * follows it from then on.
 */
class MyLocationListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;
	private final ViewGetCoordinateFromMap activity;

	MyLocationListener(AddWaypointsFromMap map) {
		this.map = map;
		this.activity = null;
	}

	MyLocationListener(ViewGetCoordinateFromMap activity) {
		this.map = null;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (map == null) {
			activity.moveToLastKnownLocation(true, true);
			activity.followMode = true;
			return;
		}
		map.centerOnMyLocation();
		if (map.myLocationPoint != null) {
			map.mapController.setCenter(map.myLocationPoint);
			map.mapOsm.getController().setCenter(new org.osmdroid.util.GeoPoint(map.myLocationPoint.getLatitudeE6(),
					map.myLocationPoint.getLongitudeE6()));
		}
	}
}
