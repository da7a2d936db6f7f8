package com.LorbeNo;

import android.view.View;

/** Go to: moves the maps to the typed coordinates and closes the dialog. */
class ApplyClickListener implements View.OnClickListener {
	private final ViewGetCoordinateFromMap activity;

	ApplyClickListener(ViewGetCoordinateFromMap activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.gotoCoordinates();
		activity.gotoDialog.dismiss();
	}
}
