package com.LorbeNo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.luck.GgridReference.GpsIntervalClickListener;

/**
 * Settings row "GPS interval": picks the seconds between location updates.
 */
public class GpsIntervalSettingListener implements View.OnClickListener, DialogInterface.OnClickListener
{
	private final ViewSettings activity;
	private final String[] values = GpsIntervalClickListener.SECONDS;

	public GpsIntervalSettingListener(ViewSettings activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		int selected = ViewSettings.indexOf(values, String.valueOf(activity.settings.getUpdateInterval() / 1000));
		new AlertDialog.Builder(activity).setTitle("GPS interval (seconds)").setSingleChoiceItems(values, selected, this).show();
	}

	public void onClick(DialogInterface dialog, int which)
	{
		activity.settings.setUpdateInterval(Long.parseLong(values[which]) * 1000);
		dialog.dismiss();
	}
}
