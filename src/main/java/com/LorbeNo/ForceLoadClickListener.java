package com.LorbeNo;

import android.content.DialogInterface;

/** "Force load": loads the waiting waypoint set without waiting for a GPS fix. */
public class ForceLoadClickListener implements DialogInterface.OnClickListener {
	private final ViewCoordinate activity;

	public ForceLoadClickListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.new WaypointLoader().execute(new Integer[]{Integer.valueOf(activity.waypointId)});
	}
}
