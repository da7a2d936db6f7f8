// Stand-in for Google Maps Android API v1 (com.google.android.maps), which is not served:
// the own-position layer; it keeps whether the compass is on, and draws no position.
package com.google.android.maps;

import android.content.Context;
import android.location.Location;

public class MyLocationOverlay extends Overlay {
	private boolean compassEnabled;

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

	/** The stand-in never follows the position itself. */
	public void disableMyLocation() {
	}

	/** A fix to show; the stand-in draws no position. */
	public void onLocationChanged(Location location) {
	}
}
