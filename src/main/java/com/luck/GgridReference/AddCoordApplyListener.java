package com.luck.GgridReference;

import android.view.View;

/** Go to: moves the maps to the typed coordinates and closes the dialog. */
class AddCoordApplyListener implements View.OnClickListener {
	private final ViewGetCoordinateFromMap activity;

	AddCoordApplyListener(ViewGetCoordinateFromMap activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.goToCoordinates();
		activity.addCoordDialog.dismiss();
	}
}
