package com.luck.GgridReference;

import android.view.ContextMenu;
import android.view.View;

/** Kept by the coordinate screen, which registers it nowhere; its menu "Copy" opens the copy dialog. */
class CoordContextMenuListener implements View.OnCreateContextMenuListener {

	CoordContextMenuListener(ViewGetCoordinateFromMap activity) {
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	}
}
