package com.luck.GgridReference.MapOverlays;

import android.content.Context;
import android.location.Location;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/** The own position and compass on the Google map; the screen hands it each fix. */
public class CompassLocationOverlay extends MyLocationOverlay {

	public CompassLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
	}

	public void updateLocation(Location location) {
		onLocationChanged(location);
	}
}
