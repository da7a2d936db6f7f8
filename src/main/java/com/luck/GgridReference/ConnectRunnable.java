package com.luck.GgridReference;

/**
 * Once the connector reaches the watch: opens the screen on the watch, closes the wait dialog and
 * starts sending the values. Until then it looks again every half second.
 */
public class ConnectRunnable implements Runnable {
	private final ViewCoordinate activity;

	public ConnectRunnable(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.wearBound && activity.wearConnector.isConnected()) {
			activity.wearConnector.startRpc();
			activity.wearDialog.dismiss();
			activity.scheduleWearUpdate();
		} else {
			activity.delayHandler.postDelayed(this, 500);
		}
	}
}
