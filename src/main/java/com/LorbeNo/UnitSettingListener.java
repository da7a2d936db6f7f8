package com.LorbeNo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.luck.GgridReference.DistanceUnit;
import com.luck.GgridReference.UnitClickListener;

/**
 * Settings row "Unit": picks the unit distances are shown in.
 */
public class UnitSettingListener implements View.OnClickListener, DialogInterface.OnClickListener
{
	private final ViewSettings activity;
	private final String[] values = UnitClickListener.UNITS;

	public UnitSettingListener(ViewSettings activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		int selected = ViewSettings.indexOf(values, activity.settings.getDistanceUnit().name());
		new AlertDialog.Builder(activity).setTitle("Distance unit").setSingleChoiceItems(values, selected, this).show();
	}

	public void onClick(DialogInterface dialog, int which)
	{
		activity.settings.setDistanceUnit(DistanceUnit.valueOf(values[which]));
		dialog.dismiss();
	}
}
