package com.LorbeNo;

import android.view.View;

/** Apply in the coordinates dialog: the typed lines replace the points; valid ones close the dialog. */
class ResetListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;

	ResetListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public void onClick(View view) {
		String[] lines = map.coordinatesText.getText().toString().split("\n");
		if (AddWaypointsFromMap.validateCoordinates(lines, map.settings.getCoordinateSystem())) {
			map.dialog.dismiss();
		}
		AddWaypointsFromMap.applyCoordinates(map);
	}
}
