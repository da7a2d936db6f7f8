package com.luck.GgridReference;

import android.app.AlertDialog;
import android.view.ContextMenu;
import android.view.View;

/** A long press on the readout opens the copy dialog. */
class CoordContextMenuListener implements View.OnCreateContextMenuListener {
	private final ViewGetCoordinateFromMap activity;

	CoordContextMenuListener(ViewGetCoordinateFromMap activity) {
		this.activity = activity;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		CharSequence[] items = {"Grid Reference", "Tetrad", "OSGB36", "WGS84", "MGRS", "USNG", "DMS", "All"};
		new AlertDialog.Builder(activity).setTitle("COPY").setItems(items, new CopyItemListener(activity)).show();
	}
}
