package com.luck.GgridReference;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * Highlights a settings row while it is pressed; returns false so that the row's click still fires.
 */
public class SettingsTouchListener implements View.OnTouchListener {
	public SettingsTouchListener(Activity activity) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			view.setBackgroundColor(Color.GRAY);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		return false;
	}
}
