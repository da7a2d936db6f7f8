package com.luck.GgridReference;

import android.app.Activity;
import android.widget.CompoundButton;

/**
 * Stores the auto-switch choice and enables the distance bar only while it is on.
 */
public class AutoSwitchCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final Activity dialog;

	public AutoSwitchCheckListener(Activity dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		dialog.findViewById(R.id.sbAutoSwitchDistance).setEnabled(checked);
		new AppPreferences(dialog).setAutoAdvanceEnabled(checked);
	}
}
