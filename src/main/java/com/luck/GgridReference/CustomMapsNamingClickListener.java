/*
 * When the preference is tapped, shows a dialog telling where custom map archives go and how the
 * tiles inside them must be named.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;

/** Explains how custom offline map archives must be named. */
public class CustomMapsNamingClickListener implements Preference.OnPreferenceClickListener {
	private final Activity activity;

	public CustomMapsNamingClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		new AlertDialog.Builder(activity).setTitle("Custom maps")
				.setMessage("Put custom map archives (.zip, .sqlite or .gemf) in the osmdroid folder on the storage card. Inside an archive the tiles are named <map name>/<zoom>/<x>/<y>.png, where <map name> is the tile source chosen in settings, e.g. Mapnik.")
				.setPositiveButton("Ok", null).show();
		// Returning true marks the click as handled, so the preference runs no default action of
		// its own.
		return true;
	}
}
