/*
 * Runs on the main looper and, on message 0, takes the track overlays off both the Google and OSM
 * map views and redraws them.
 */
package com.luck.GgridReference;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Message 0 from the recording button: recording stopped, so the track leaves both maps. */
public class RecordingHandler extends Handler {
	private final ViewCoordinate activity;

	public RecordingHandler(ViewCoordinate activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		// trackOverlay acts as the flag: once it is cleared below, a repeated message 0 does
		// nothing.
		if (message.what == 0 && activity.trackOverlay != null) {
			activity.mapView.getOverlays().remove(activity.trackOverlay);
			activity.osmMapView.getOverlays().remove(activity.osmTrackOverlay);
			activity.trackOverlay = null;
			activity.mapView.postInvalidate();
			activity.osmMapView.postInvalidate();
		}
	}
}
