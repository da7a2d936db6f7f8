package com.luck.GgridReference.Utils;

import com.google.android.maps.GeoPoint;

import org.osmdroid.util.BoundingBoxE6;

import java.util.ArrayList;

/** Arithmetic on map points. */
public class GeoUtils {

	/** The smallest box holding all the points; an empty list gives an empty box at 0,0. */
	public static BoundingBoxE6 boundingBox(ArrayList<GeoPoint> points) {
		if (points.isEmpty()) {
			return new BoundingBoxE6(0, 0, 0, 0);
		}
		int north = Integer.MIN_VALUE, east = Integer.MIN_VALUE;
		int south = Integer.MAX_VALUE, west = Integer.MAX_VALUE;
		for (GeoPoint point : points) {
			north = Math.max(north, point.getLatitudeE6());
			south = Math.min(south, point.getLatitudeE6());
			east = Math.max(east, point.getLongitudeE6());
			west = Math.min(west, point.getLongitudeE6());
		}
		return new BoundingBoxE6(north, east, south, west);
	}
}
