package com.LorbeNo;

import android.view.View;
import android.widget.AdapterView;

import com.luck.GgridReference.SpinnerSelectListener;

/** Stores the coordinate system picked in the coordinates dialog and shows the points in it. */
class SpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	private final AddWaypointsFromMap map;

	SpinnerOnItemSelectedListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		map.settings.setCoordinateSystem(SpinnerSelectListener.FORMATS[position]);
		map.updateCoordinatesText();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
