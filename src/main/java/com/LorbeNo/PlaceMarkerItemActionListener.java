package com.LorbeNo;

import android.content.DialogInterface;
import android.content.Intent;

import com.luck.GgridReference.placemarker.PlaceMarkerDatabase;
import com.luck.GgridReference.placemarker.PlaceMarkerEditor;
import com.luck.GgridReference.placemarker.PlaceMarkerSet;

/**
 * A place marker row's choice: 0 opens the editor, which returns result code 1 once saved; 1
 * removes the marker and refreshes the list.
 */
public class PlaceMarkerItemActionListener implements DialogInterface.OnClickListener
{
	private final ViewManagePlaceMarkerMain activity;
	private final PlaceMarkerSet marker;

	public PlaceMarkerItemActionListener(ViewManagePlaceMarkerMain activity, PlaceMarkerSet marker)
	{
		this.activity = activity;
		this.marker = marker;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		if (which == 0)
		{
			activity.startActivityForResult(new Intent(activity, PlaceMarkerEditor.class).putExtra("PlaceMarkerId", marker.id), 0);
		}
		else if (which == 1)
		{
			new PlaceMarkerDatabase(activity).delete(marker);
			activity.markers.remove(marker);
			activity.adapter.notifyDataSetChanged();
		}
	}
}
