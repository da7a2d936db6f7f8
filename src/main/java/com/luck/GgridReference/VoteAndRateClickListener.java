package com.luck.GgridReference;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/** Opens the app's page in the store. */
public class VoteAndRateClickListener implements Preference.OnPreferenceClickListener {
	private final Activity activity;

	public VoteAndRateClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		return true;
	}
}
