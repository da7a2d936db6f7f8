package com.luck.GgridReference;

import android.content.DialogInterface;

/** "Stop recording?" No: leaves the screen while MyTracks goes on recording. */
public class RecordingNoListener implements DialogInterface.OnClickListener {
	private final ViewCoordinate activity;

	public RecordingNoListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
