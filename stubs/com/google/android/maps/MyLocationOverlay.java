// Stand-in for Google Maps Android API v1 (com.google.android.maps), which is not served:
// the own-position layer; it keeps the last fix and whether position and compass are on.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;

public class MyLocationOverlay extends Overlay {
	private boolean compassEnabled;
	private Location lastFix;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableCompass() {
		compassEnabled = true;
		return true;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}

	public void disableCompass() {
		compassEnabled = false;
	}

	/** The stand-in never follows the position itself; onLocationChanged gives it fixes. */
	public void disableMyLocation() {
	}

	public void onLocationChanged(Location location) {
		lastFix = location;
	}
}
