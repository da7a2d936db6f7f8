package com.luck.GgridReference;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The periodic refresh, every refresh rate while the screen lives: draws the track being recorded
 * and sends the map to the SmartWatch.
 */
public class UpdateHandler extends Handler {
	private final ViewCoordinate activity;

	public UpdateHandler(ViewCoordinate activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (activity.isDestroyed()) {
			return;
		}
		activity.drawRecordedTrack();
		activity.sendMapToSmartWatch();
		// One refresh is kept pending however often the sensors were started.
		removeMessages(0);
		sendEmptyMessageDelayed(0, activity.refreshRate);
	}
}
