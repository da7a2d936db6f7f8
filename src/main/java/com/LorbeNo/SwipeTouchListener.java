package com.LorbeNo;

import android.view.MotionEvent;
import android.view.View;

/** Kept by the coordinate screen, which registers it nowhere; it leaves every touch to the view. */
class SwipeTouchListener implements View.OnTouchListener {

	SwipeTouchListener(ViewGetCoordinateFromMap activity) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}
