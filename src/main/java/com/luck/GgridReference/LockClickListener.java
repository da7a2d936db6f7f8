/*
 * A tap flips the screen's followLocation flag and confirms the new state in a short toast.
 */
package com.luck.GgridReference;

import android.view.View;
import android.widget.Toast;

/** Whether the maps keep the current location in the centre. */
public class LockClickListener implements View.OnClickListener {
	private final ViewCoordinate activity;

	public LockClickListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Only the flag changes here; nothing in this method moves the map.
		activity.followLocation = !activity.followLocation;
		Toast.makeText(activity, activity.followLocation ? "Map follows your location" : "Map lock off",
				Toast.LENGTH_SHORT).show();
	}
}
