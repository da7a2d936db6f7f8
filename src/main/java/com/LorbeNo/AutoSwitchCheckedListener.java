package com.LorbeNo;

import android.widget.CompoundButton;

import com.luck.GgridReference.AppPreferences;

/**
 * Stores the auto-switch choice and enables the distance bar only while it is on.
 */
public class AutoSwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {

	private final WaypointDialog dialog;

	public AutoSwitchCheckedListener(WaypointDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		dialog.distanceSeekBar.setEnabled(checked);
		new AppPreferences(dialog).setAutoAdvanceEnabled(checked);
	}
}
