package com.LorbeNo;

import android.content.DialogInterface;

/** "Stop recording?" No: recording goes on. */
public class WaypointDialogNoListener implements DialogInterface.OnClickListener {

	public WaypointDialogNoListener(ViewCoordinate activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
