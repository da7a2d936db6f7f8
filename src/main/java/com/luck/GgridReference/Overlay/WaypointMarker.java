package com.luck.GgridReference.Overlay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

/** One waypoint or target marker on the Google map. */
public class WaypointMarker extends OverlayItem {

	public WaypointMarker(GeoPoint point, String title, String snippet) {
		super(point, title, snippet);
	}
}
