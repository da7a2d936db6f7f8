/*
 * Opens the tile downloader screen when a settings preference is tapped, using the held activity
 * as the launching context.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

/** Opens the offline map downloader. */
public class OfflineMapsClickListener implements Preference.OnPreferenceClickListener {
	private final Activity activity;

	public OfflineMapsClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(activity, ViewTileDownloader.class));
		// True marks the click as handled.
		return true;
	}
}
