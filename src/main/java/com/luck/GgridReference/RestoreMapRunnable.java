package com.luck.GgridReference;

/** Gives the Google map back the zoom it had before the screen was rebuilt. */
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
