package com.luck.GgridReference;

/** Gives the OSM map back the zoom it had before the screen was rebuilt. */
public class RestoreOsmMapRunnable implements Runnable {
	private final ViewCoordinate activity;

	public RestoreOsmMapRunnable(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.osmMapView.getController().setZoom(activity.savedState.getOsmZoom());
	}
}
