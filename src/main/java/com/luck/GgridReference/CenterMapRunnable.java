/*
 * Runnable that sets the OSM view's centre from the current location; currentLocation must be
 * non-null when it runs.
 */
package com.luck.GgridReference;

/** Centres the OSM map on the current location. */
public class CenterMapRunnable implements Runnable {
	private final ViewCoordinate activity;

	public CenterMapRunnable(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.osmMapView.getController().setCenter(new org.osmdroid.util.GeoPoint(
				activity.currentLocation.getLatitude(), activity.currentLocation.getLongitude()));
	}
}
