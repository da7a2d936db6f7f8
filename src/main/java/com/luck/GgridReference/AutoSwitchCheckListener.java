package com.luck.GgridReference;

import android.widget.CompoundButton;

/**
 * Stores the auto-switch choice and enables the distance bar only while it is on.
 */
public class AutoSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final WaypointDialog dialog;

	public AutoSwitchCheckListener(WaypointDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		dialog.autoSwitchDistanceBar.setEnabled(checked);
		new AppPreferences(dialog).setAutoAdvanceEnabled(checked);
	}
}
