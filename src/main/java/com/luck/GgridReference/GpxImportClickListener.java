package com.luck.GgridReference;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;

/** Explains how to import a GPX file. */
public class GpxImportClickListener implements Preference.OnPreferenceClickListener {
	private final Activity activity;

	public GpxImportClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		new AlertDialog.Builder(activity).setTitle("Import GPX")
				.setMessage("Choose Import GPX in the main menu and pick a .gpx file on the storage card. Its points are imported as one waypoint set named after the file.")
				.setPositiveButton("Ok", null).show();
		return true;
	}
}
