package com.LorbeNo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.luck.GgridReference.OfflineMapsSettingsClickListener;

/**
 * Settings row "Offline maps": picks the online tile source that maps are shown and downloaded from.
 */
public class OfflineMapsSettingListener implements View.OnClickListener, DialogInterface.OnClickListener
{
	private final ViewSettings activity;
	private final String[] values = OfflineMapsSettingsClickListener.TILE_SOURCES;

	public OfflineMapsSettingListener(ViewSettings activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		int selected = ViewSettings.indexOf(values, activity.settings.getTileSource());
		new AlertDialog.Builder(activity).setTitle("Map tile source").setSingleChoiceItems(values, selected, this).show();
	}

	public void onClick(DialogInterface dialog, int which)
	{
		activity.settings.setTileSource(values[which]);
		dialog.dismiss();
	}
}
