package com.luck.GgridReference;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

/**
 * One stored waypoint set: a name and its points in order. The points' text is what the
 * COORDINATES column of WAYPOINT_DATA holds.
 */
public class WaypointData {
	public int id;
	public String name;
	private ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();

	public ArrayList<GeoPoint> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<GeoPoint> points) {
		this.points = points;
	}
}
