package com.LorbeNo;

import android.view.View;

/** Switches between the Google map (0) and the OSM map (1), moving the compass to the one shown. */
public class MapSwitchClickListener implements View.OnClickListener {
	private final ViewCoordinate activity;

	public MapSwitchClickListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.viewMode = activity.viewMode == 1 ? 0 : 1;
		activity.mapSwitcher.setDisplayedChild(activity.viewMode);
		if (activity.viewMode == 1) {
			activity.compassOverlay.disableCompass();
			activity.osmCompassOverlay.enableCompass();
		} else {
			activity.compassOverlay.enableCompass();
			activity.osmCompassOverlay.disableCompass();
		}
	}
}
