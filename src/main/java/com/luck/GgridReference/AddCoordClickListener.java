/*
 * Click handler that builds a fresh Dialog on each click and stores it, its text field and its
 * spinner on the screen object, where the spinner and Apply listeners reach them.
 */
package com.luck.GgridReference;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

/**
 * Opens the coordinates dialog: one line per point in the chosen coordinate system; Apply
 * replaces the points with the lines typed there.
 */
class AddCoordClickListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;

	AddCoordClickListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public void onClick(View view) {
		map.inputDialog = new Dialog(map);
		map.inputDialog.setContentView(R.layout.add_waypoint_coords);
		map.inputDialog.setTitle("Coordinates");
		map.coordinatesEditText = (EditText) map.inputDialog.findViewById(R.id.etCoordinates);
		map.coordinateSpinner = (Spinner) map.inputDialog.findViewById(R.id.spinnerCoordinateSystem);
		// indexOf gives -1 when the saved system is not in FORMATS; Math.max turns that into the
		// first entry.
		int shown = Arrays.asList(SpinnerSelectListener.FORMATS).indexOf(map.settings.getCoordinateSystem());
		map.coordinateSpinner.setSelection(Math.max(0, shown), false);
		map.coordinateSpinner.setOnItemSelectedListener(map.spinnerSelectListener);
		map.inputDialog.findViewById(R.id.btnApply).setOnClickListener(map.inputDialogClickListener);
		// Runs only after the views are stored on map, since fillCoordinatesText is handed nothing
		// but map.
		AddWaypointsFromMap.fillCoordinatesText(map);
		map.inputDialog.show();
	}
}
