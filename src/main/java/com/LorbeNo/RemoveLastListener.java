/*
 * Removes the last point from the editor's two parallel lists, locations and points, then rebuilds
 * both maps from the points; RemoveListener reuses redraw after clearing the lists.
 */
package com.LorbeNo;

import android.view.View;

import com.google.android.maps.GeoPoint;
import com.luck.GgridReference.Overlay.WaypointMarker;

import org.osmdroid.views.overlay.OverlayItem;

import java.util.ArrayList;

/** Removes the last point of the waypoint set. */
class RemoveLastListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;

	RemoveLastListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public void onClick(View view) {
		// Only points is checked, since the two lists are kept the same length.
		if (!map.points.isEmpty()) {
			map.locations.remove(map.locations.size() - 1);
			map.points.remove(map.points.size() - 1);
			redraw(map);
		}
	}

	/** Draws the markers and the route of both maps again from the screen's points. */
	@SuppressWarnings("unchecked")
	static void redraw(AddWaypointsFromMap map) {
		// Both marker lists are rebuilt from scratch rather than edited, so the maps show exactly
		// the current points. The OSM items reuse the same E6 microdegree values, and titles stay
		// empty.
		ArrayList<WaypointMarker> markers = new ArrayList<WaypointMarker>();
		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		for (GeoPoint point : (ArrayList<GeoPoint>) map.points) {
			markers.add(new WaypointMarker(point, "", ""));
			items.add(new OverlayItem("", "", new org.osmdroid.util.GeoPoint(point.getLatitudeE6(), point.getLongitudeE6())));
		}
		map.waypointMarkers.setMarkers(markers);
		map.routeLayer.setPoints(map.points);
		map.markerLayerOsm.setItems(items);
		map.routeLayerOsm.setPoints(map.points);
		map.updateLabel();
		map.mapView.postInvalidate();
		map.mapOsm.postInvalidate();
	}
}
