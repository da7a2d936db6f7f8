package com.LorbeNo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.luck.GgridReference.MapOverlays.MarkerOverlay;

/** A tap on a waypoint marker of either map makes that waypoint the target. */
public class OverlayHandler extends Handler {
	private final ViewCoordinate activity;

	public OverlayHandler(ViewCoordinate activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == MarkerOverlay.TAP && activity.currentLocation != null) {
			activity.selectWaypoint(msg.arg1);
		}
	}
}
