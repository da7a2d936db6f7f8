/*
 * Ends the waypoint editor activity on click; unlike the Done button, it stores none of the
 * points.
 */
package com.LorbeNo;

import android.view.View;

/** Leaves the editor without saving. */
class CancelListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;

	CancelListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public void onClick(View view) {
		map.finish();
	}
}
