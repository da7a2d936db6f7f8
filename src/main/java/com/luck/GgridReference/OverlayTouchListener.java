package com.luck.GgridReference;

import android.view.MotionEvent;
import android.view.View;

/** Kept by the coordinate screen, which registers it nowhere; it leaves every touch to the view. */
class OverlayTouchListener implements View.OnTouchListener {

	OverlayTouchListener(ViewGetCoordinateFromMap activity) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}
