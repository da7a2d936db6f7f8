package com.luck.GgridReference;

import android.view.MenuItem;

/** Stores the waypoint set, as a new one or over the one that was opened, and leaves the editor. */
class DoneMenuListener implements MenuItem.OnMenuItemClickListener {
	private final AddWaypointsFromMap map;

	DoneMenuListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (map.waypointId != 0) {
			AddWaypointsFromMap.updateWaypoint(map);
		} else {
			AddWaypointsFromMap.saveNewWaypoint(map);
		}
		map.finish();
		return true;
	}
}
