package com.LorbeNo;

import android.view.View;

/** Removes every point of the waypoint set from the list and both maps. */
class RemoveListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;

	RemoveListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public void onClick(View view) {
		map.locations.clear();
		map.points.clear();
		RemoveLastListener.redraw(map);
	}
}
