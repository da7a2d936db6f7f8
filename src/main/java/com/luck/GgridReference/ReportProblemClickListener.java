/*
 * Acts as both a view click listener and a preference click listener, and both paths end in
 * CrashHandler.send with the held activity.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.preference.Preference;
import android.view.View;

/** Settings "Report problem": sends the last problem report. */
public class ReportProblemClickListener implements View.OnClickListener, Preference.OnPreferenceClickListener {
	private final Activity activity;

	public ReportProblemClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		CrashHandler.send(activity);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// onClick does not read its view, so null is passed.
		onClick(null);
		return true;
	}
}
