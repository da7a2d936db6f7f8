package com.luck.GgridReference.MapOverlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.location.Location;

import com.google.android.apps.mytracks.content.Track;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/** Draws the recorded MyTracks track on the Google map. */
public class TrackOverlay extends Overlay {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Track track;

	public TrackOverlay() {
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
	}

	/** Replaces the drawn track. */
	public void setTrack(Track track) {
		this.track = track;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || track == null) {
			return;
		}
		Path path = new Path();
		Point pixel = new Point();
		boolean first = true;
		for (Location location : track.getLocations()) {
			mapView.getProjection().toPixels(new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6)), pixel);
			if (first) {
				path.moveTo(pixel.x, pixel.y);
				first = false;
			} else {
				path.lineTo(pixel.x, pixel.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
