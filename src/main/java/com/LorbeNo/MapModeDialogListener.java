/*
 * Applies the map mode choice to a Google MapView taken from one of three screens when the
 * listener is built. Item 1 turns aerial imagery on, and any other index turns it off.
 */
package com.LorbeNo;

import android.content.DialogInterface;

import com.google.android.maps.MapView;

/** The map mode dialog's choice: 0 map view, 1 aerial view. */
class MapModeDialogListener implements DialogInterface.OnClickListener {
	private final MapView mapView;

	MapModeDialogListener(AddWaypointsFromMap map) {
		mapView = map.mapView;
	}

	MapModeDialogListener(ViewGetCoordinateFromMap activity) {
		mapView = activity.mapView;
	}

	MapModeDialogListener(ViewCoordinate activity) {
		mapView = activity.mapView;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		mapView.setSatellite(which == 1);
	}
}
