package com.luck.GgridReference;

import android.content.DialogInterface;

/** Stores and shows the coordinate system picked in "Change datum", by its position in the list. */
public class CoordinateSystemListener implements DialogInterface.OnClickListener {
	/** In the order of the "Change datum" list of the com.LorbeNo and com.luck.GgridReference main screens. */
	public static final CoordinateFormat[] SYSTEMS = {CoordinateFormat.GridReference, CoordinateFormat.Tetrad,
			CoordinateFormat.OSGB36, CoordinateFormat.WGS84, CoordinateFormat.MGRUTM, CoordinateFormat.USNG_WGS84,
			CoordinateFormat.Maidenhead, CoordinateFormat.CH1903, CoordinateFormat.WGS84DMS, CoordinateFormat.UTM};
	private final ViewCoordinate activity;

	public CoordinateSystemListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.coordinateSystem = SYSTEMS[which];
		activity.settings.setCoordinateSystem(SYSTEMS[which]);
		activity.updateCoordinate();
	}
}
