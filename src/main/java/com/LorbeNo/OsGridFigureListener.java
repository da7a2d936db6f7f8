package com.LorbeNo;

import android.content.DialogInterface;

/** "OS Grid Figure": stores 2, 4, 6, 8 or 10 figures and shows the grid reference with them. */
public class OsGridFigureListener implements DialogInterface.OnClickListener {
	private final ViewCoordinate activity;

	public OsGridFigureListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.gridFigure = (which + 1) * 2;
		activity.settings.setGridPrecision(activity.gridFigure);
		activity.updateCoordinateDisplay();
	}
}
