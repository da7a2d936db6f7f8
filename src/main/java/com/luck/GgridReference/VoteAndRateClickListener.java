/*
 * Serves both a settings view row and a preference; the preference path calls the view path with a
 * null view, which that path never reads, and returns true to mark the click handled.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;

/** Settings "Vote and rate": opens this app's store page. */
public class VoteAndRateClickListener implements View.OnClickListener, Preference.OnPreferenceClickListener {
	private final Activity activity;

	public VoteAndRateClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		onClick(null);
		return true;
	}
}
