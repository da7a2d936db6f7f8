package com.luck.GgridReference.MapOverlays;

import android.graphics.Canvas;
import android.os.Handler;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Keeps the centre of the Google map it is drawn on, and sends a new centre to the handler as
 * obj (a GeoPoint).
 */
public class GoogleCenterTracker extends Overlay {
	private final Handler handler;
	private GeoPoint center;

	public GoogleCenterTracker(Handler handler) {
		this.handler = handler;
	}

	/** The centre at the last drawing; null before the first. */
	public GeoPoint getCenter() {
		return center;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		GeoPoint now = mapView.getMapCenter();
		if (center == null || !now.equals(center)) {
			center = now;
			handler.obtainMessage(0, now).sendToTarget();
		}
	}
}
