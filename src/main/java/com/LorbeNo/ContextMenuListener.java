package com.LorbeNo;

import android.view.ContextMenu;
import android.view.View;

/** A long press on the readout opens the copy dialog. */
class ContextMenuListener implements View.OnCreateContextMenuListener {
	private final ViewGetCoordinateFromMap activity;

	ContextMenuListener(ViewGetCoordinateFromMap activity) {
		this.activity = activity;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		activity.showCopyDialog();
	}
}
