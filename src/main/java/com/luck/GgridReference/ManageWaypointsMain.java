package com.luck.GgridReference;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.luck.GgridReference.Utils.ThemeHelper;

import java.util.ArrayList;

/**
 * Lists the stored waypoint sets below a "New waypoint set" row. Started with "RequestWaypointId"
 * a tap on a set returns its id as "ResultWaypointId"; otherwise it offers to navigate to the set,
 * show it on the map or edit it.
 */
public class ManageWaypointsMain extends ListActivity {
	ArrayList<WaypointData> waypoints = new ArrayList<WaypointData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this, this);
		ThemeHelper.applyThemeAfterLayout(this, this);
	}

	/** Lists the sets again, so a set made or edited meanwhile shows. */
	@Override
	protected void onResume() {
		super.onResume();
		waypoints = new WaypointDatabase(this).getWaypoints(0, WaypointDatabase.Mode.DEFAULT, true);
		ArrayList<String> names = new ArrayList<String>();
		names.add("New waypoint set");
		for (WaypointData waypoint : waypoints) {
			names.add(waypoint.name);
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		if (position == 0) {
			askName();
			return;
		}
		final WaypointData waypoint = waypoints.get(position - 1);
		if (getIntent().hasExtra("RequestWaypointId")) {
			setResult(RESULT_OK, new Intent().putExtra("ResultWaypointId", waypoint.id));
			finish();
			return;
		}
		new AlertDialog.Builder(this).setTitle(waypoint.name)
				.setItems(new String[] {"Navigate", "Show on map", "Edit"}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Class<?> screen = which == 0 ? ViewCoordinate.class
								: which == 1 ? ViewGetCoordinateFromMap.class : AddWaypointsFromMap.class;
						Intent intent = new Intent(ManageWaypointsMain.this, screen).putExtra("WaypointId", waypoint.id);
						if (which == 2) {
							intent.putExtra("WaypointName", waypoint.name);
						} else {
							intent.putExtra("get", "ShowWaypoints");
						}
						startActivity(intent);
					}
				}).show();
	}

	/** Asks the name of a new set, then opens the map to place its waypoints. */
	private void askName() {
		final EditText name = new EditText(this);
		new AlertDialog.Builder(this).setTitle("Name of the waypoint set").setView(name)
				.setNegativeButton("Cancel", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(ManageWaypointsMain.this, AddWaypointsFromMap.class)
								.putExtra("WaypointName", name.getText().toString()).putExtra("WaypointId", 0));
					}
				}).show();
	}
}
