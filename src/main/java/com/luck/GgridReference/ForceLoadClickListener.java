package com.luck.GgridReference;

import android.content.DialogInterface;

/** Loads the waiting waypoint set now instead of after a fix. */
public class ForceLoadClickListener implements DialogInterface.OnClickListener {
	private final ViewCoordinate activity;

	public ForceLoadClickListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.pendingWaypointLoad = false;
		activity.new WaypointLoader().execute(activity.waypointId);
	}
}
