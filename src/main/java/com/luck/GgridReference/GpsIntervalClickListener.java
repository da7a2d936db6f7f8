/*
 * Shows the stored update interval as a single-choice dialog of second values and writes the pick
 * back in milliseconds; the same object handles both the row tap and the dialog choice.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Settings row "GPS interval": picks the seconds between location updates.
 */
public class GpsIntervalClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private static final String[] SECONDS = { "1", "2", "5", "8", "15", "30", "60" };
	private final Activity activity;
	private final AppPreferences preferences;

	public GpsIntervalClickListener(Activity activity) {
		this.activity = activity;
		this.preferences = new AppPreferences(activity);
	}

	@Override
	public void onClick(View view) {
		// The stored milliseconds are divided by 1000 with integer division and matched as text,
		// so 5000 gives "5", which is index 2.
		int selected = ViewSettings.indexOf(SECONDS, String.valueOf(preferences.getUpdateInterval() / 1000));
		new AlertDialog.Builder(activity).setTitle("GPS interval (seconds)").setSingleChoiceItems(SECONDS, selected, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		preferences.setUpdateInterval(Long.parseLong(SECONDS[which]) * 1000);
		dialog.dismiss();
	}
}
