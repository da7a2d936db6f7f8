package com.luck.GgridReference;

import android.content.DialogInterface;

/** Stores and shows the grid reference precision picked: item i gives 2(i+1) figures. */
public class OsFigureListener implements DialogInterface.OnClickListener {
	private final ViewCoordinate activity;

	public OsFigureListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.gridPrecision = (which + 1) * 2;
		activity.settings.setGridPrecision(activity.gridPrecision);
		activity.updateCoordinate();
	}
}
