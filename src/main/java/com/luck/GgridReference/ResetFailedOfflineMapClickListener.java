package com.luck.GgridReference;

import android.app.Activity;
import android.preference.Preference;
import android.widget.Toast;

/** Marks the offline map download as finished, so a download that died no longer blocks a new one. */
public class ResetFailedOfflineMapClickListener implements Preference.OnPreferenceClickListener {
	private final Activity activity;

	public ResetFailedOfflineMapClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		new AppPreferences(activity).setNoDownloadInProgress(true);
		Toast.makeText(activity, "Offline map download reset", Toast.LENGTH_SHORT).show();
		return true;
	}
}
