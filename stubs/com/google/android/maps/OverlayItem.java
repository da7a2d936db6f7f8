// Stand-in for Google Maps Android API v1 (com.google.android.maps), which is not served:
// one marked point of an ItemizedOverlay.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	final GeoPoint point;
	Drawable marker;

	/** Title and snippet are shown by no caller, so the stand-in keeps only the point. */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}

	/** The item's own marker; null draws the overlay's default marker. */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
