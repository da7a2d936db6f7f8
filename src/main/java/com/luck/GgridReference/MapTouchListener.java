package com.luck.GgridReference;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/** Kept by the coordinate screens of com.luck.GgridReference and com.LorbeNo, which register it nowhere; it leaves every touch to the view. */
public class MapTouchListener implements View.OnTouchListener {

	public MapTouchListener(Activity activity) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
}
