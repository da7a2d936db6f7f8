/*
 * Shows one help dialog, when a settings row is clicked, on how to download map tiles for offline
 * use and where the files go.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

/**
 * Settings row "Offline maps" help: tells where and how to get offline maps.
 */
public class OfflineMapsHelpClickListener implements View.OnClickListener {
	private static final String HELP = "Choose Offline maps, pan and zoom the map to the area you need and press Download "
			+ "while you have a connection. The tiles of the tile source chosen in settings are saved in the "
			+ "osmdroid folder of the storage card, and the OpenStreetMap view shows them without a connection. "
			+ "Map archives made elsewhere (.zip, .sqlite, .mbtiles or .gemf) can be copied to the same folder. "
			+ "If a download stopped, reset the failed offline map download in settings.";
	private final Activity activity;

	public OfflineMapsHelpClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// The Ok button has no listener, so it only closes the dialog; each click builds a new
		// dialog.
		new AlertDialog.Builder(activity).setTitle("Offline maps").setMessage(HELP).setPositiveButton("Ok", null).show();
	}
}
