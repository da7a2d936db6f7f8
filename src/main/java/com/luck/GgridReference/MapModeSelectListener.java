/*
 * Takes the Google map view from either screen at construction and switches its mode on each
 * dialog choice.
 */
package com.luck.GgridReference;

import android.content.DialogInterface;

import com.google.android.maps.MapView;

/** The map mode dialog's choice: 0 map view, 1 aerial view. */
class MapModeSelectListener implements DialogInterface.OnClickListener {
	private final MapView mapView;

	MapModeSelectListener(AddWaypointsFromMap map) {
		mapView = map.mapView;
	}

	MapModeSelectListener(ViewGetCoordinateFromMap activity) {
		mapView = activity.mapView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Index 0 turns satellite off, index 1 turns it on.
		mapView.setSatellite(which == 1);
	}
}
