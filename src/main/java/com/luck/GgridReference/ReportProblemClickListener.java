package com.luck.GgridReference;

import android.app.Activity;
import android.preference.Preference;

/** Offers the last problem report for sending. */
public class ReportProblemClickListener implements Preference.OnPreferenceClickListener {
	private final Activity activity;

	public ReportProblemClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		CrashHandler.send(activity);
		return true;
	}
}
