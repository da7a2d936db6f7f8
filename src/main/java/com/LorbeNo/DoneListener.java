package com.LorbeNo;

import android.view.View;

/** Stores the waypoint set, as a new one or over the one that was opened, and leaves the editor. */
class DoneListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;

	DoneListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public void onClick(View view) {
		if (map.id != 0) {
			AddWaypointsFromMap.saveExistingWaypoint(map);
		} else {
			AddWaypointsFromMap.saveNewWaypoint(map);
		}
		map.finish();
	}
}
