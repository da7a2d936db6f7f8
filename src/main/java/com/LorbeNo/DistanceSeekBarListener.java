package com.LorbeNo;

import android.widget.SeekBar;

import com.luck.GgridReference.AppPreferences;

/**
 * Stores the auto-switch distance in metres as the bar moves.
 */
public class DistanceSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private final WaypointDialog dialog;

	public DistanceSeekBarListener(WaypointDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		new AppPreferences(dialog).setAutoAdvanceDistance(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }
}
