package com.LorbeNo;

import android.app.AlertDialog;
import android.view.View;

import com.luck.GgridReference.GpxImportHelpClickListener;

/**
 * Settings row "GPX import": tells how to import a GPX file.
 */
public class GpxImportHelpListener implements View.OnClickListener
{
	private final ViewSettings activity;

	public GpxImportHelpListener(ViewSettings activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		new AlertDialog.Builder(activity).setTitle("GPX import").setMessage(GpxImportHelpClickListener.HELP).setPositiveButton("Ok", null).show();
	}
}
