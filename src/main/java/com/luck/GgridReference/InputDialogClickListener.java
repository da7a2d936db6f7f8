package com.luck.GgridReference;

import android.view.View;

/** Apply in the coordinates dialog: the typed lines replace the points. */
class InputDialogClickListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;

	InputDialogClickListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public void onClick(View view) {
		AddWaypointsFromMap.applyEnteredCoordinates(map);
	}
}
