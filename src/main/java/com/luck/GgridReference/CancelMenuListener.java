/*
 * Menu handler that finishes the screen without touching its points and reports the item as
 * handled.
 */
package com.luck.GgridReference;

import android.view.MenuItem;

/** Leaves the editor without saving. */
class CancelMenuListener implements MenuItem.OnMenuItemClickListener {
	private final AddWaypointsFromMap map;

	CancelMenuListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		map.finish();
		return true;
	}
}
