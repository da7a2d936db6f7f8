/*
 * Click handler that dismisses the screen's stored Go to dialog without reading its field.
 */
package com.luck.GgridReference;

import android.view.View;

/** Closes the Go to dialog. */
class CancelAddCoordListener implements View.OnClickListener {
	private final ViewGetCoordinateFromMap activity;

	CancelAddCoordListener(ViewGetCoordinateFromMap activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.addCoordDialog.dismiss();
	}
}
