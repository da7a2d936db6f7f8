/*
 * Dialog button handler that, on the confirming choice, asks the screen's recording button to
 * stop; which button was pressed is ignored.
 */
package com.LorbeNo;

import android.content.DialogInterface;

/** "Stop recording?" Yes: stops the MyTracks recording. */
public class StopRecordingYesListener implements DialogInterface.OnClickListener {
	private final ViewCoordinate activity;

	public StopRecordingYesListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.recordingButton.stopRecording();
	}
}
