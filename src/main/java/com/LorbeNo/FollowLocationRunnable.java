/*
 * Centres the OSM map on the activity's current location, turned into an osmdroid GeoPoint;
 * currentLocation must be set before this runs.
 */
package com.LorbeNo;

import org.osmdroid.util.GeoPoint;

/** Centres the OSM map on the current location. */
public class FollowLocationRunnable implements Runnable {
	private final ViewCoordinate activity;

	public FollowLocationRunnable(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.osmMapView.getController().setCenter(
				new GeoPoint(activity.currentLocation.getLatitude(), activity.currentLocation.getLongitude()));
	}
}
