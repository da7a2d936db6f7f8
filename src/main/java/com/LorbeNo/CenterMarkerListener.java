package com.LorbeNo;

import android.view.View;

/** Puts the shown map's movable marker on the map's centre, which gives its readout. */
class CenterMarkerListener implements View.OnClickListener {
	private final ViewGetCoordinateFromMap activity;

	CenterMarkerListener(ViewGetCoordinateFromMap activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.mapMode == 1) {
			activity.osmMovableOverlay.moveToCenter();
		} else {
			activity.movableOverlay.moveToCenter();
		}
	}
}
