package com.luck.GgridReference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Settings row "Unit": picks the unit distances are shown in.
 */
public class UnitClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	public static final String[] UNITS = { "ft", "m", "km", "mi" };
	private final ViewSettings activity;

	public UnitClickListener(ViewSettings activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		int selected = ViewSettings.indexOf(UNITS, activity.preferences.getDistanceUnit().name());
		new AlertDialog.Builder(activity).setTitle("Distance unit").setSingleChoiceItems(UNITS, selected, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.preferences.setDistanceUnit(DistanceUnit.valueOf(UNITS[which]));
		dialog.dismiss();
	}
}
