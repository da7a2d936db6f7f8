/*
 * Flips between the two maps in the screen's switcher and keeps the screen's index of the shown
 * map in step with it.
 */
package com.luck.GgridReference;

import android.view.View;

/** Shows the other map: Google or OSM. */
class MapSwitchClickListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;
	private final ViewGetCoordinateFromMap activity;

	MapSwitchClickListener(AddWaypointsFromMap map) {
		this.map = map;
		this.activity = null;
	}

	MapSwitchClickListener(ViewGetCoordinateFromMap activity) {
		this.map = null;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (map != null) {
			map.mapSwitcher.showNext();
			// One minus the index swaps 0 and 1.
			map.mapModeIndex = 1 - map.mapModeIndex;
		} else {
			activity.mapSwitcher.showNext();
			activity.activeMap = 1 - activity.activeMap;
			// The coordinate screen also lines the map centres up after the switch.
			activity.syncMapCenters();
		}
	}
}
