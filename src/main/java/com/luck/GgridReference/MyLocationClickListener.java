package com.luck.GgridReference;

import android.view.View;

/**
 * The editor centres both maps on the own position; the coordinate screen moves to it and
 * follows it from then on.
 */
class MyLocationClickListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;
	private final ViewGetCoordinateFromMap activity;

	MyLocationClickListener(AddWaypointsFromMap map) {
		this.map = map;
		this.activity = null;
	}

	MyLocationClickListener(ViewGetCoordinateFromMap activity) {
		this.map = null;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (map == null) {
			activity.refreshLocation(true, true);
			activity.followEnabled = true;
			return;
		}
		map.startLocationUpdates();
		if (map.currentLocationPoint != null) {
			map.mapController.setCenter(map.currentLocationPoint);
			map.osmView.getController().setCenter(new org.osmdroid.util.GeoPoint(map.currentLocationPoint.getLatitudeE6(),
					map.currentLocationPoint.getLongitudeE6()));
		}
	}
}
