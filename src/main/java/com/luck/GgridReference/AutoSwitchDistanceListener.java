/*
 * Seek bar listener that writes each progress value straight to preferences through a new
 * AppPreferences per change; starting and stopping a touch do nothing.
 */
package com.luck.GgridReference;

import android.content.Context;
import android.widget.SeekBar;

/**
 * Stores the auto-switch distance in metres as the bar moves.
 */
public class AutoSwitchDistanceListener implements SeekBar.OnSeekBarChangeListener {

	private final Context dialog;

	public AutoSwitchDistanceListener(Context dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 45 is stored as "45" and read back as 45 metres.
		new AppPreferences(dialog).setAutoAdvanceDistance(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
