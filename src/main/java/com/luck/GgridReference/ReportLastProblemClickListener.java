package com.luck.GgridReference;

import android.view.View;

/**
 * Settings row "Report problem": sends the last kept problem report.
 */
public class ReportLastProblemClickListener implements View.OnClickListener {
	private final ViewSettings activity;

	public ReportLastProblemClickListener(ViewSettings activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		CrashHandler.send(activity);
	}
}
