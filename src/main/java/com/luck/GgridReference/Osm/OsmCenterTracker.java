package com.luck.GgridReference.Osm;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Handler;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Keeps the centre of the OSM map it is drawn on, and sends a new centre to the handler as obj
 * (a com.google.android.maps.GeoPoint, as the movable markers send theirs).
 */
public class OsmCenterTracker extends Overlay {
	private final Handler handler;
	private GeoPoint center;

	public OsmCenterTracker(Activity activity, Handler handler) {
		super(activity);
		this.handler = handler;
	}

	/** The centre at the last drawing; null before the first. */
	public GeoPoint getCenter() {
		return center;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		IGeoPoint now = mapView.getMapCenter();
		if (center == null || center.getLatitudeE6() != now.getLatitudeE6() || center.getLongitudeE6() != now.getLongitudeE6()) {
			center = new GeoPoint(now.getLatitudeE6(), now.getLongitudeE6());
			handler.obtainMessage(0, new com.google.android.maps.GeoPoint(now.getLatitudeE6(), now.getLongitudeE6()))
					.sendToTarget();
		}
	}
}
