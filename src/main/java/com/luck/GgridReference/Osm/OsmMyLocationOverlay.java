package com.luck.GgridReference.Osm;

import android.content.Context;
import android.location.Location;

import org.osmdroid.views.overlay.MyLocationOverlay;

/** The own position and compass on the OSM map; it follows the position itself once enabled. */
public class OsmMyLocationOverlay extends MyLocationOverlay {

	public OsmMyLocationOverlay(Context context, OsmView mapView) {
		super(context, mapView);
	}

	/** Shows a fix the screen got itself, e.g. the last known one. */
	public void updateLocation(Location location) {
		onLocationChanged(location);
	}
}
