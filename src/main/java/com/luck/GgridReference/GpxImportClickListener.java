/*
 * Answers a tap on the settings row, as a view or as a preference, with a dialog of instructions
 * whose only button closes it.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;
import android.view.View;

/** Settings "GPX import": how to import a GPX file. */
public class GpxImportClickListener implements View.OnClickListener, Preference.OnPreferenceClickListener {
	private final Activity activity;

	public GpxImportClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		new AlertDialog.Builder(activity).setTitle("GPX import")
				.setMessage("Open a .gpx file from a file manager, a download or an e-mail attachment and choose "
						+ "GPS Grid Reference, or choose Import GPX in the main menu and pick the file. All points of the file "
						+ "are imported in their order as one waypoint set, named after the file, which opens on the map "
						+ "for checking and saving.")
				.setPositiveButton("Ok", null).show();
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// onClick never reads its view, so null is passed; returning true tells the preference
		// screen that the click was handled.
		onClick(null);
		return true;
	}
}
