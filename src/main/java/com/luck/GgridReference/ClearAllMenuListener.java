package com.luck.GgridReference;

import android.view.MenuItem;

/** Removes every point of the waypoint set from the list and both maps. */
class ClearAllMenuListener implements MenuItem.OnMenuItemClickListener {
	private final AddWaypointsFromMap map;

	ClearAllMenuListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		map.locations.clear();
		map.points.clear();
		ClearLastMenuListener.redraw(map);
		return true;
	}
}
