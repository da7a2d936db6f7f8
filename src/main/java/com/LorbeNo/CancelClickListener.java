/*
 * Closes the Go to dialog held by the coordinate screen without moving the maps, so gotoDialog
 * must already exist.
 */
package com.LorbeNo;

import android.view.View;

/** Closes the Go to dialog. */
class CancelClickListener implements View.OnClickListener {
	private final ViewGetCoordinateFromMap activity;

	CancelClickListener(ViewGetCoordinateFromMap activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.gotoDialog.dismiss();
	}
}
