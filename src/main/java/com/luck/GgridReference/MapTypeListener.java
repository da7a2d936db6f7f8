package com.luck.GgridReference;

import android.content.DialogInterface;

/** Item 0 shows the Google map as a map, item 1 as aerial photos. */
public class MapTypeListener implements DialogInterface.OnClickListener {
	private final ViewCoordinate activity;

	public MapTypeListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.mapView.setSatellite(which == 1);
	}
}
