package com.LorbeNo;

import java.util.TimerTask;

/** Half a second after the sensors start: starts the screen's periodic refresh (map to the watch, recorded track). */
public class SensorTimerTask extends TimerTask {
	private final ViewCoordinate activity;

	public SensorTimerTask(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.uiHandler.sendEmptyMessage(0);
	}
}
