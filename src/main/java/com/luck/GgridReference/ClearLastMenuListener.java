/*
 * Menu handler that drops the last entry from the two parallel lists, locations and points, then
 * redraws; its static redraw is shared with the clear-all handler and rebuilds every overlay from
 * points.
 */
package com.luck.GgridReference;

import android.view.MenuItem;

import com.google.android.maps.GeoPoint;
import com.luck.GgridReference.Overlay.WaypointMarker;

import org.osmdroid.views.overlay.OverlayItem;

import java.util.ArrayList;

/** Removes the last point of the waypoint set. */
class ClearLastMenuListener implements MenuItem.OnMenuItemClickListener {
	private final AddWaypointsFromMap map;

	ClearLastMenuListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Both lists are trimmed together so they keep the same length; an empty set changes
		// nothing.
		if (!map.points.isEmpty()) {
			map.locations.remove(map.locations.size() - 1);
			map.points.remove(map.points.size() - 1);
			redraw(map);
		}
		return true;
	}

	/** Draws the markers and the route of both maps again from the screen's points. */
	static void redraw(AddWaypointsFromMap map) {
		ArrayList<WaypointMarker> markers = new ArrayList<WaypointMarker>();
		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		for (GeoPoint point : map.points) {
			markers.add(new WaypointMarker(point, "", ""));
			// Built from the same E6 integers, so both maps place each marker at the same
			// position.
			items.add(new OverlayItem("", "", new org.osmdroid.util.GeoPoint(point.getLatitudeE6(), point.getLongitudeE6())));
		}
		map.markerOverlay.setMarkers(markers);
		map.routeOverlay.setPoints(map.points);
		map.osmMarkerOverlay.setItems(items);
		map.osmPathOverlay.setPoints(map.points);
		// Labels and redraws follow the overlays so they reflect the new point list.
		map.updateLabel();
		map.mapView.postInvalidate();
		map.osmView.postInvalidate();
	}
}
