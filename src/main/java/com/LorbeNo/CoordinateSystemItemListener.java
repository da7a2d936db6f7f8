package com.LorbeNo;

import android.content.DialogInterface;

import com.luck.GgridReference.CoordinateSystemListener;

/** "Change datum": stores the picked coordinate system and shows the position in it. */
public class CoordinateSystemItemListener implements DialogInterface.OnClickListener {
	private final ViewCoordinate activity;

	public CoordinateSystemItemListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.coordinateSystem = CoordinateSystemListener.SYSTEMS[which];
		activity.settings.setCoordinateSystem(CoordinateSystemListener.SYSTEMS[which]);
		activity.updateCoordinateDisplay();
	}
}
