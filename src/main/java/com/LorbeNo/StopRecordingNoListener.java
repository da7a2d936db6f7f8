package com.LorbeNo;

import android.content.DialogInterface;

/** "Stop recording?" No: recording goes on. */
public class StopRecordingNoListener implements DialogInterface.OnClickListener {

	public StopRecordingNoListener(ViewCoordinate activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
