package com.LorbeNo;

import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Each fix updates the screen: position, maps, accuracy, speed, ETA, sun times and the next
 * waypoint. A waypoint set that waits for a fix is loaded on the first one.
 */
public class LocationListenerImpl implements LocationListener {
	private final ViewCoordinate activity;

	public LocationListenerImpl(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		activity.currentLocation = location;
		activity.accuracy = location.getAccuracy();
		activity.magneticField = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
				(float) location.getAltitude(), System.currentTimeMillis());
		activity.updateMapLocation(true, false);
		activity.updateCoordinateDisplay();
		activity.updateAccuracy();
		activity.updateSpeed(location.getSpeed());
		activity.updateEta();
		activity.updateSunTimes();
		activity.checkNextWaypoint();
		activity.refreshOsmMap();
		if (activity.waitingForGpsFix) {
			activity.waitingForGpsFix = false;
			activity.new WaypointLoader().execute(new Integer[]{Integer.valueOf(activity.waypointId)});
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
