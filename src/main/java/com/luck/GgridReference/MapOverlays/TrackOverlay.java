/*
 * Keeps the MyTracks track's locations as Google map points and draws them as one line through
 * RouteOverlay.drawLine.
 */
package com.luck.GgridReference.MapOverlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;

/** Draws the recorded MyTracks track on the Google map. */
public class TrackOverlay extends Overlay {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

	public TrackOverlay() {
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	/** Replaces the drawn track. */
	public void setTrack(Track track) {
		points.clear();
		for (Location location : track.getLocations()) {
			// Degrees are scaled to microdegrees and cast down; 51.5 becomes 51500000, and
			// -0.1234567 becomes -123456 because the cast cuts toward zero.
			points.add(new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6)));
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The map calls draw twice, once for the shadow; the line is drawn only in the other pass.
		if (!shadow) {
			RouteOverlay.drawLine(canvas, mapView, points, paint);
		}
	}
}
