package com.LorbeNo.MyTracks;

import android.view.View;

/**
 * Starts recording when idle (binding the MyTracks service first if needed), otherwise stops it
 * and offers the recorded tracks.
 */
class RecordingButtonClickListener implements View.OnClickListener {
	private final MyTracksRecordingButton button;

	RecordingButtonClickListener(MyTracksRecordingButton button) {
		this.button = button;
	}

	@Override
	public void onClick(View view) {
		if (button.recordingState == 0) {
			button.startRequested = true;
			if (button.mTrackService == null) {
				button.connectService();
			} else {
				button.startRecording();
			}
		} else {
			button.stopRecording();
			button.showRecordedTracks();
		}
	}
}
