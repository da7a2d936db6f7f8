package com.luck.GgridReference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Settings row "GPS": picks the coordinate system the screens show.
 */
public class GpsSettingsClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	private final ViewSettings activity;
	private final String[] names = new String[CoordinateFormat.values().length];

	public GpsSettingsClickListener(ViewSettings activity) {
		this.activity = activity;
		for (int i = 0; i < names.length; i++) {
			names[i] = CoordinateFormat.values()[i].name();
		}
	}

	@Override
	public void onClick(View view) {
		int selected = ViewSettings.indexOf(names, activity.preferences.getCoordinateSystem().name());
		new AlertDialog.Builder(activity).setTitle("Coordinate system").setSingleChoiceItems(names, selected, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.preferences.setCoordinateSystem(CoordinateFormat.values()[which]);
		dialog.dismiss();
	}
}
