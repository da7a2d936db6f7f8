package com.luck.GgridReference;

import android.content.DialogInterface;

/** Cancel while connecting to the watch: stops waiting and lets the connector go. */
public class WearCancelListener implements DialogInterface.OnClickListener {
	private final ViewCoordinate activity;

	public WearCancelListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.delayHandler.removeCallbacks(activity.connectRunnable);
		if (activity.wearBound) {
			activity.unbindService(activity.wearConnection);
			activity.wearBound = false;
		}
	}
}
