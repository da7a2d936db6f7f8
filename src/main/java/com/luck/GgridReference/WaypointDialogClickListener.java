/*
 * Until a GPS fix exists only a toast is shown; after that each waypoint Location is wrapped in a
 * WaypointDialogDataItem so the list can travel as an extra, and WaypointDialog starts with the
 * selected index and the current location.
 */
package com.luck.GgridReference;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;

/** Opens the waypoint list; the waypoint picked there comes back as request 1. */
public class WaypointDialogClickListener implements View.OnClickListener {
	private final ViewCoordinate activity;

	public WaypointDialogClickListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.currentLocation == null) {
			Toast.makeText(activity, "Please wait for GPS location.", Toast.LENGTH_LONG).show();
			return;
		}
		// A fresh list is built on every click, so the dialog sees the waypoints as they are at
		// that moment.
		ArrayList<WaypointDialogDataItem> items = new ArrayList<WaypointDialogDataItem>();
		for (Location location : activity.waypointLocations) {
			items.add(new WaypointDialogDataItem(location));
		}
		Intent intent = new Intent(activity, WaypointDialog.class);
		intent.putExtra(WaypointDialog.selectedWaypointIndexKey, activity.selectedWaypointIndex);
		intent.putExtra(WaypointDialog.currentLocationKey, activity.currentLocation);
		intent.putExtra(WaypointDialog.waypointDataKey, items);
		activity.startActivityForResult(intent, 1);
	}
}
