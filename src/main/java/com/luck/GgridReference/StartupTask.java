package com.luck.GgridReference;

import java.util.TimerTask;

/** Starts the periodic refresh once the sensors run. */
public class StartupTask extends TimerTask {
	private final ViewCoordinate activity;

	public StartupTask(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.updateHandler.sendEmptyMessage(0);
	}
}
