/*
 * Offers the tile source names in a single-choice dialog and saves the tapped name through
 * AppPreferences; the class is both the row's click listener and the dialog's item listener.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Settings row "Offline maps": picks the online tile source that maps are shown and downloaded from.
 */
public class OfflineMapsSettingsClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
	/**
	 * Entries are saved and looked up as these exact strings, so renaming one changes which stored
	 * setting it matches.
	 */
	private static final String[] TILE_SOURCES = { "OSM (Default)", "Mapnik", "Topo & Cycle map", "UK OS map", "USGS", "MS maps",
			"MS virtual earth", "MS hybrid", "MS china" };
	private final Activity activity;
	private final AppPreferences preferences;

	public OfflineMapsSettingsClickListener(Activity activity) {
		this.activity = activity;
		this.preferences = new AppPreferences(activity);
	}

	@Override
	public void onClick(View view) {
		int selected = ViewSettings.indexOf(TILE_SOURCES, preferences.getTileSource());
		new AlertDialog.Builder(activity).setTitle("Map tile source").setSingleChoiceItems(TILE_SOURCES, selected, this).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the tapped row's position in TILE_SOURCES.
		preferences.setTileSource(TILE_SOURCES[which]);
		dialog.dismiss();
	}
}
