/*
 * Stores two waypoint sets in WaypointDatabase and reads them back in both orders and by id. It
 * then updates one set and checks its stored name and points. Points are GeoPoint microdegree
 * integers and print as "lat,lon" pairs.
 */
package com.luck.GgridReference;

import static org.junit.Assert.assertEquals;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/**
	 * Copies the points into a new ArrayList, which can grow, so the test can add a point later.
	 */
	private static WaypointData waypoint(String name, GeoPoint... points) {
		WaypointData waypoint = new WaypointData();
		waypoint.name = name;
		waypoint.setPoints(new ArrayList<GeoPoint>(Arrays.asList(points)));
		return waypoint;
	}

	private static String text(WaypointData waypoint) {
		return waypoint.name + " " + waypoint.getPoints();
	}

	@Test
	public void waypointsAreStoredReadNewestFirstAndUpdated() {
		WaypointDatabase database = new WaypointDatabase(RuntimeEnvironment.getApplication());
		WaypointData walk = waypoint("walk", new GeoPoint(51507400, -127800), new GeoPoint(-33868800, 151209300));
		database.insertWaypoint(walk);
		WaypointData empty = waypoint("empty");
		database.insertWaypoint(empty);

		// The GPX importers open query(0, by id, false).get(0) as the set they just stored.
		ArrayList<WaypointData> all = database.getWaypoints(0, WaypointDatabase.Mode.DEFAULT, false);
		// Id 0 asks for every set, and false gives newest first. The set with no points, inserted
		// last, leads and comes back with an empty point list.
		assertEquals(2, all.size());
		assertEquals(empty.id, all.get(0).id);
		assertEquals("empty []", text(all.get(0)));
		assertEquals("walk [51507400,-127800, -33868800,151209300]", text(all.get(1)));
		// With true the order flips and the first-inserted set leads.
		assertEquals(walk.id, database.getWaypoints(0, WaypointDatabase.Mode.DEFAULT, true).get(0).id);

		walk.name = "walk back";
		walk.getPoints().add(new GeoPoint(0, 0));
		database.updateWaypoint(walk);
		// Asking by walk's id returns only that set, with the new name and the added third point.
		ArrayList<WaypointData> one = database.getWaypoints(walk.id, WaypointDatabase.Mode.DEFAULT, false);
		assertEquals(1, one.size());
		assertEquals("walk back [51507400,-127800, -33868800,151209300, 0,0]", text(one.get(0)));
	}
}
