package com.luck.GgridReference;

import android.content.DialogInterface;

/** "Stop recording?" Yes: stops the MyTracks recording and leaves the screen. */
public class RecordingYesListener implements DialogInterface.OnClickListener {
	private final ViewCoordinate activity;

	public RecordingYesListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.recordingButton.stopRecording();
		activity.finish();
	}
}
