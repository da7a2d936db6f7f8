package com.luck.GgridReference;

/** Sends the values to the watch every second while the connector is bound. */
public class DelayedUpdateRunnable implements Runnable {
	private final ViewCoordinate activity;

	public DelayedUpdateRunnable(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.sendDataToWear();
		if (activity.wearBound && !activity.isDestroyed()) {
			activity.scheduleWearUpdate();
		}
	}
}
