package com.luck.GgridReference;

import android.app.AlertDialog;
import android.view.View;

/**
 * Settings row "GPX import": tells how to import a GPX file.
 */
public class GpxImportHelpClickListener implements View.OnClickListener {
	public static final String HELP = "Open a .gpx file from a file manager, a download or an e-mail attachment and choose "
			+ "GPS Grid Reference, or choose Import GPX in the main menu and pick the file. All points of the file "
			+ "are imported in their order as one waypoint set, named after the file, which opens on the map "
			+ "for checking and saving.";
	private final ViewSettings activity;

	public GpxImportHelpClickListener(ViewSettings activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		new AlertDialog.Builder(activity).setTitle("GPX import").setMessage(HELP).setPositiveButton("Ok", null).show();
	}
}
