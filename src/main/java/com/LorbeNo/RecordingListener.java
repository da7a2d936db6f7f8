package com.LorbeNo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Told by the recording button when recording stops (message 0): the recorded track leaves both maps. */
public class RecordingListener extends Handler {
	private final ViewCoordinate activity;

	public RecordingListener(ViewCoordinate activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == 0 && activity.trackOverlay != null) {
			activity.mapView.getOverlays().remove(activity.trackOverlay);
			activity.osmMapView.getOverlays().remove(activity.osmTrackOverlay);
			activity.trackOverlay = null;
			activity.mapView.postInvalidate();
			activity.osmMapView.postInvalidate();
		}
	}
}
