package com.luck.GgridReference;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

/** Shows an example of the picked form as the hint of the Go to field beside the spinner (on the com.luck.GgridReference or com.LorbeNo screen). */
public class DatumSelectedListener implements AdapterView.OnItemSelectedListener {

	public DatumSelectedListener(Activity activity) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		((EditText) parent.getRootView().findViewById(R.id.etAddCoords))
				.setHint(parent.getResources().getStringArray(R.array.go_to_examples)[position]);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
