package com.LorbeNo;

import android.app.AlertDialog;
import android.view.View;

import com.luck.GgridReference.OfflineMapsHelpClickListener;

/**
 * Settings row "Offline maps" help: tells where and how to get offline maps.
 */
public class OfflineMapsHelpListener implements View.OnClickListener
{
	private final ViewSettings activity;

	public OfflineMapsHelpListener(ViewSettings activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		new AlertDialog.Builder(activity).setTitle("Offline maps").setMessage(OfflineMapsHelpClickListener.HELP).setPositiveButton("Ok", null).show();
	}
}
