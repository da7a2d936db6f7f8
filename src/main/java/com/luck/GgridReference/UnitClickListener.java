/*
 * Opening the row shows a single-choice list of unit names with the stored unit ticked; a tap
 * stores the matching DistanceUnit and closes the list.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Settings row "Unit": picks the unit distances are shown in.
 */
public class UnitClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	/**
	 * Each entry must equal a DistanceUnit constant name, since valueOf turns the picked text back
	 * into the enum.
	 */
	private static final String[] UNITS = { "ft", "m", "km", "mi" };
	private final Activity activity;
	private final AppPreferences preferences;

	public UnitClickListener(Activity activity) {
		this.activity = activity;
		this.preferences = new AppPreferences(activity);
	}

	@Override
	public void onClick(View view) {
		int selected = ViewSettings.indexOf(UNITS, preferences.getDistanceUnit().name());
		new AlertDialog.Builder(activity).setTitle("Distance unit").setSingleChoiceItems(UNITS, selected, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		preferences.setDistanceUnit(DistanceUnit.valueOf(UNITS[which]));
		dialog.dismiss();
	}
}
