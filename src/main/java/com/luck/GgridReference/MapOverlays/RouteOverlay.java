package com.luck.GgridReference.MapOverlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * A line through points, in order, on the Google map: the route of a waypoint set or the line
 * from the own position to the target.
 */
public class RouteOverlay extends Overlay {
	private final ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RouteOverlay(Context context) {
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	public void addPoint(GeoPoint point) {
		points.add(point);
	}

	public void addPoints(ArrayList<GeoPoint> newPoints) {
		points.addAll(newPoints);
	}

	/** Replaces the points with a copy of the given ones. */
	public void setPoints(ArrayList<GeoPoint> newPoints) {
		points.clear();
		points.addAll(newPoints);
	}

	/** The points themselves; changes to the list change the line. */
	public List<GeoPoint> getPoints() {
		return points;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		drawLine(canvas, mapView, points, paint);
	}

	/** Draws a line through the points, in order; the track overlay draws its track with it. */
	static void drawLine(Canvas canvas, MapView mapView, List<GeoPoint> points, Paint paint) {
		Projection projection = mapView.getProjection();
		Path path = new Path();
		Point pixel = new Point();
		for (int i = 0; i < points.size(); i++) {
			projection.toPixels(points.get(i), pixel);
			if (i == 0) {
				path.moveTo(pixel.x, pixel.y);
			} else {
				path.lineTo(pixel.x, pixel.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
