package com.luck.GgridReference;

import android.view.View;

/** Puts the shown map's movable marker on the map's centre, which gives its readout. */
class CenterMarkerClickListener implements View.OnClickListener {
	private final ViewGetCoordinateFromMap activity;

	CenterMarkerClickListener(ViewGetCoordinateFromMap activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.activeMap == 1) {
			activity.osmMovableMarkerOverlay.moveToCenter();
		} else {
			activity.movableMarkerOverlay.moveToCenter();
		}
	}
}
