// Stand-in for Google Maps Android API v1 (com.google.android.maps), which is not served:
// a layer drawn above a MapView that may take its touches and taps.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
