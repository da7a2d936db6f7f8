package com.LorbeNo;

import android.view.View;

/** The compass button: hides the compass on both maps, or shows it again. */
public class CompassClickListener implements View.OnClickListener {
	private final ViewCoordinate activity;

	public CompassClickListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.osmCompassOverlay.isCompassEnabled()) {
			activity.compassOverlay.disableCompass();
			activity.osmCompassOverlay.disableCompass();
		} else {
			activity.compassOverlay.enableCompass();
			activity.osmCompassOverlay.enableCompass();
		}
	}
}
