package com.luck.GgridReference;

import android.view.View;
import android.widget.AdapterView;

/** Stores the coordinate system picked in the coordinates dialog and shows the points in it. */
public class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
	/** The systems of the dialog's spinner (array coordinate_systems), in its order; com.LorbeNo's editor reads them too. */
	public static final CoordinateFormat[] FORMATS = {CoordinateFormat.WGS84, CoordinateFormat.WGS84DMS, CoordinateFormat.UTM,
			CoordinateFormat.MGRUTM, CoordinateFormat.USNG_WGS84, CoordinateFormat.MGRS_NAD27, CoordinateFormat.GridReference};

	private final AddWaypointsFromMap map;

	SpinnerSelectListener(AddWaypointsFromMap map) {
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
