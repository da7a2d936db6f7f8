package com.LorbeNo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** The periodic refresh: draws the recorded track and sends the map to the watch, every refresh-rate milliseconds. */
public class UiHandler extends Handler {
	private final ViewCoordinate activity;

	public UiHandler(ViewCoordinate activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (activity.isDestroyed()) {
			return;
		}
		activity.updateTrackOverlay();
		activity.sendMapSnapshot();
		// One refresh is kept pending however often the sensors were started.
		removeMessages(0);
		sendEmptyMessageDelayed(0, activity.settings.getRefreshRate());
	}
}
