/*
 * Copies each fix into the coordinate screen's fields, rebuilds its magnetic field model and feeds
 * both compass overlays, then runs the screen's update steps in a fixed order. A waypoint set
 * flagged as pending is loaded on the first fix that arrives.
 */
package com.luck.GgridReference;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Each fix updates the maps and every value the screen shows, then loads a waypoint set that was
 * waiting for a fix.
 */
public class LocationUpdateListener implements LocationListener {
	private final ViewCoordinate activity;

	public LocationUpdateListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.currentLocation = location;
		activity.accuracy = location.getAccuracy();
		activity.data.setLocationAccuracy(location.getAccuracy());
		// GeomagneticField wants the time in milliseconds since the epoch, which
		// System.currentTimeMillis gives.
		activity.geomagneticField = new GeomagneticField((float) location.getLatitude(),
				(float) location.getLongitude(), (float) location.getAltitude(), System.currentTimeMillis());
		activity.compassOverlay.updateLocation(location);
		activity.osmCompassOverlay.updateLocation(location);
		activity.updateLocation(true, false);
		activity.updateCoordinate();
		activity.updateAccuracy();
		activity.updateSpeed(location.getSpeed());
		activity.updateEta();
		activity.updateSunTimes();
		activity.advanceToNextWaypoint();
		activity.refreshOsmMap();
		if (activity.pendingWaypointLoad) {
			// The flag is cleared before the loader starts, so later fixes start no second load.
			activity.pendingWaypointLoad = false;
			activity.new WaypointLoader().execute(activity.waypointId);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
