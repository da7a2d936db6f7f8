package com.LorbeNo;

import android.view.KeyEvent;
import android.view.View;

/** Enter in the Go to field does what the Apply button does. */
class CoordKeyListener implements View.OnKeyListener {
	private final ViewGetCoordinateFromMap activity;

	CoordKeyListener(ViewGetCoordinateFromMap activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			activity.applyClickListener.onClick(view);
		}
		return true;
	}
}
