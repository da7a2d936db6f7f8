package com.LorbeNo;

import android.content.DialogInterface;

import com.luck.GgridReference.CoordinateFormat;

/** "Change datum": stores the picked coordinate system and shows the position in it. */
public class MapModeItemListener implements DialogInterface.OnClickListener {
	/** In the order of ViewCoordinate.coordinateSystemNames. */
	static final CoordinateFormat[] FORMATS = {CoordinateFormat.GridReference, CoordinateFormat.Tetrad,
			CoordinateFormat.OSGB36, CoordinateFormat.WGS84, CoordinateFormat.MGRUTM, CoordinateFormat.USNG_WGS84,
			CoordinateFormat.Maidenhead, CoordinateFormat.CH1903, CoordinateFormat.WGS84DMS, CoordinateFormat.UTM};
	private final ViewCoordinate activity;

	public MapModeItemListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.coordinateSystem = FORMATS[which];
		activity.settings.setCoordinateSystem(FORMATS[which]);
		activity.updateCoordinateDisplay();
	}
}
