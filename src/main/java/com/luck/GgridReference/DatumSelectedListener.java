package com.luck.GgridReference;

import android.view.View;
import android.widget.AdapterView;

/** Shows an example of the picked form as the Go to field's hint. */
class DatumSelectedListener implements AdapterView.OnItemSelectedListener {
	private final ViewGetCoordinateFromMap activity;

	DatumSelectedListener(ViewGetCoordinateFromMap activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		activity.coordinatesEditText.setHint(activity.getResources().getStringArray(R.array.go_to_examples)[position]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
