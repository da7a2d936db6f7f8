/*
 * Click handler that wraps each stored waypoint Location in a WaypointDialogDataItem and starts
 * WaypointDialog for a result, passing the selected index, current location and item list as
 * extras.
 */
package com.LorbeNo;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.Toast;

import com.luck.GgridReference.WaypointDialogDataItem;

import java.util.ArrayList;

/** The waypoints button: lists the waypoints with their bearings to pick the target from (request 1). */
public class WaypointDialogClickListener implements View.OnClickListener {
	private final ViewCoordinate activity;

	public WaypointDialogClickListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// No list opens until a location is known; a short toast shows instead.
		if (activity.currentLocation == null) {
			Toast.makeText(activity, "Waiting for location", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<WaypointDialogDataItem> items = new ArrayList<WaypointDialogDataItem>();
		// Elements are typed as Object and cast, so every element must be a Location.
		for (Object location : activity.waypointLocations) {
			items.add(new WaypointDialogDataItem((Location) location));
		}
		Intent intent = new Intent(activity, WaypointDialog.class);
		intent.putExtra("SelectedWaypointIndex", activity.waypointIndex);
		intent.putExtra("CurrentLocation", activity.currentLocation);
		intent.putExtra("WaypointData", items);
		activity.startActivityForResult(intent, 1);
	}
}
