/*
 * Shows the switcher's other child and mirrors that in the 0/1 mode field as 1 minus the mode, so
 * 0 becomes 1. The two stay in step only with two children. The coordinate screen then lines up
 * both maps' centres.
 */
package com.LorbeNo;

import android.view.View;

/** Shows the other map: Google or OSM. */
class MapSwitchListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;
	private final ViewGetCoordinateFromMap activity;

	MapSwitchListener(AddWaypointsFromMap map) {
		this.map = map;
		this.activity = null;
	}

	MapSwitchListener(ViewGetCoordinateFromMap activity) {
		this.map = null;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (map != null) {
			map.viewSwitcher.showNext();
			map.viewMode = 1 - map.viewMode;
		} else {
			activity.mapSwitcher.showNext();
			activity.mapMode = 1 - activity.mapMode;
			activity.syncMapCentres();
		}
	}
}
