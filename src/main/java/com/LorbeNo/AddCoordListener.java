/*
 * Builds a fresh coordinates dialog on each click and stores its dialog, text field and spinner on
 * the editor, where the shared spinner and Apply listeners read them. The spinner starts on the
 * stored coordinate system, and the current points are shown before the dialog opens.
 */
package com.LorbeNo;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.luck.GgridReference.SpinnerSelectListener;

import java.util.Arrays;

/**
 * Opens the coordinates dialog: one line per point in the chosen coordinate system; Apply
 * replaces the points with the lines typed there.
 */
class AddCoordListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;

	AddCoordListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public void onClick(View view) {
		map.dialog = new Dialog(map);
		map.dialog.setContentView(R.layout.add_waypoint_coords);
		map.dialog.setTitle("Coordinates");
		map.coordinatesText = (EditText) map.dialog.findViewById(R.id.etCoordinates);
		map.spinner = (Spinner) map.dialog.findViewById(R.id.spinnerCoordinateSystem);
		// indexOf gives -1 when the stored system is not in FORMATS, and Math.max turns that into
		// 0, the first entry.
		int shown = Arrays.asList(SpinnerSelectListener.FORMATS).indexOf(map.settings.getCoordinateSystem());
		map.spinner.setSelection(Math.max(0, shown), false);
		map.spinner.setOnItemSelectedListener(map.spinnerListener);
		map.dialog.findViewById(R.id.btnApply).setOnClickListener(map.resetListener);
		AddWaypointsFromMap.showCoordinates(map);
		map.dialog.show();
	}
}
