package com.LorbeNo;

import android.view.View;
import android.widget.AdapterView;

import com.luck.GgridReference.CoordinateFormat;

/** Stores the coordinate system picked in the coordinates dialog and shows the points in it. */
class SpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
	/** The systems of the dialog's spinner (array coordinate_systems), in its order. */
	static final CoordinateFormat[] FORMATS = {CoordinateFormat.WGS84, CoordinateFormat.WGS84DMS, CoordinateFormat.UTM,
			CoordinateFormat.MGRUTM, CoordinateFormat.USNG_WGS84, CoordinateFormat.MGRS_NAD27, CoordinateFormat.GridReference};

	private final AddWaypointsFromMap map;

	SpinnerOnItemSelectedListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		map.settings.setCoordinateSystem(FORMATS[position]);
		map.updateCoordinatesText();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
