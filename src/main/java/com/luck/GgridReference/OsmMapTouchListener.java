package com.luck.GgridReference;

import android.view.MotionEvent;
import android.view.View;

/** Kept by the coordinate screen, which registers it nowhere; it leaves every touch to the view. */
class OsmMapTouchListener implements View.OnTouchListener {

	OsmMapTouchListener(ViewGetCoordinateFromMap activity) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}
