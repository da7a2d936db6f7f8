/*
 * Offers the CoordinateFormat constants by name in a single-choice dialog and stores the picked
 * constant; the row tap opens the dialog and the same object takes the choice.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Settings row "GPS": picks the coordinate system the screens show.
 */
public class GpsSettingsClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private final Activity activity;
	private final AppPreferences preferences;
	/**
	 * Filled in the enum's declaration order, so a dialog index maps straight back to
	 * CoordinateFormat.values().
	 */
	private final String[] names = new String[CoordinateFormat.values().length];

	public GpsSettingsClickListener(Activity activity) {
		this.activity = activity;
		this.preferences = new AppPreferences(activity);
		for (int i = 0; i < names.length; i++) {
			names[i] = CoordinateFormat.values()[i].name();
		}
	}

	@Override
	public void onClick(View view) {
		int selected = ViewSettings.indexOf(names, preferences.getCoordinateSystem().name());
		new AlertDialog.Builder(activity).setTitle("Coordinate system").setSingleChoiceItems(names, selected, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the position in names, and so the same position in values().
		preferences.setCoordinateSystem(CoordinateFormat.values()[which]);
		dialog.dismiss();
	}
}
