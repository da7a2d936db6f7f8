package com.LorbeNo;

/** Gives the Google map back the zoom it had when the screen was saved. */
public class RestoreMapRunnable implements Runnable {
	private final ViewCoordinate activity;

	public RestoreMapRunnable(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.mapController.setZoom(activity.savedState.getMapZoom());
	}
}
