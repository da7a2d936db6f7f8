/*
 * Built for one of two screens; the constructor used leaves the other field null, and onClick
 * picks its path by which field is set.
 */
package com.luck.GgridReference;

import android.app.AlertDialog;
import android.view.View;

/** Asks for map view or aerial view on the Google map. */
class MapModeClickListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;
	private final ViewGetCoordinateFromMap activity;

	MapModeClickListener(AddWaypointsFromMap map) {
		this.map = map;
		this.activity = null;
	}

	MapModeClickListener(ViewGetCoordinateFromMap activity) {
		this.map = null;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (map != null) {
			AddWaypointsFromMap.showMapModeDialog(map);
		} else {
			// Item order matters: MapModeSelectListener treats index 1 as aerial view and any
			// other index as map view.
			new AlertDialog.Builder(activity).setTitle("Map mode").setNegativeButton("Cancel", null)
					.setItems(new String[] {"Map view", "Aerial view"}, new MapModeSelectListener(activity)).show();
		}
	}
}
