package com.LorbeNo;

import android.view.View;

import com.luck.GgridReference.CrashHandler;

/**
 * Settings row "Report problem": sends the last kept problem report.
 */
public class ReportProblemSettingListener implements View.OnClickListener
{
	private final ViewSettings activity;

	public ReportProblemSettingListener(ViewSettings activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		CrashHandler.send(activity);
	}
}
