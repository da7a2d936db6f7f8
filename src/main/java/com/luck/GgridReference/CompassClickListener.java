/*
 * Click handler that toggles the compass on both map overlays together.
 */
package com.luck.GgridReference;

import android.view.View;

/** Takes the compass off both maps, or puts it back. */
public class CompassClickListener implements View.OnClickListener {
	private final ViewCoordinate activity;

	public CompassClickListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// If either overlay shows a compass, both are turned off; only when neither does are both
		// turned on, which brings them back in step.
		if (activity.compassOverlay.isCompassEnabled() || activity.osmCompassOverlay.isCompassEnabled()) {
			activity.compassOverlay.disableCompass();
			activity.osmCompassOverlay.disableCompass();
		} else {
			activity.compassOverlay.enableCompass();
			activity.osmCompassOverlay.enableCompass();
		}
	}
}
