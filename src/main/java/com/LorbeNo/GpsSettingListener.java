package com.LorbeNo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.luck.GgridReference.CoordinateFormat;

/**
 * Settings row "GPS": picks the coordinate system the screens show.
 */
public class GpsSettingListener implements View.OnClickListener, DialogInterface.OnClickListener
{
	private final ViewSettings activity;
	private final String[] names = new String[CoordinateFormat.values().length];

	public GpsSettingListener(ViewSettings activity)
	{
		this.activity = activity;
		for (int i = 0; i < names.length; i++)
		{
			names[i] = CoordinateFormat.values()[i].name();
		}
	}

	public void onClick(View view)
	{
		int selected = ViewSettings.indexOf(names, activity.settings.getCoordinateSystem().name());
		new AlertDialog.Builder(activity).setTitle("Coordinate system").setSingleChoiceItems(names, selected, this).show();
	}

	public void onClick(DialogInterface dialog, int which)
	{
		activity.settings.setCoordinateSystem(CoordinateFormat.values()[which]);
		dialog.dismiss();
	}
}
