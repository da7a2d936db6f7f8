package com.luck.GgridReference.Osm;

import android.content.Context;
import android.graphics.Color;

import com.google.android.maps.GeoPoint;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.overlay.PathOverlay;

import java.util.ArrayList;

/** A line through points, in order, on the OSM map; it also takes the Google map's points. */
public class OsmPathOverlay extends PathOverlay {

	public OsmPathOverlay(Context context) {
		super(Color.BLUE, context);
	}

	public OsmPathOverlay(ResourceProxy resourceProxy) {
		super(Color.BLUE, resourceProxy);
	}

	public void clearPoints() {
		clearPath();
	}

	public void addPoints(ArrayList<GeoPoint> points) {
		for (GeoPoint point : points) {
			addPoint(point.getLatitudeE6(), point.getLongitudeE6());
		}
	}

	/** Replaces the line with the given points. */
	public void setPoints(ArrayList<GeoPoint> points) {
		clearPath();
		addPoints(points);
	}
}
