package com.luck.GgridReference.Listeners;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.luck.GgridReference.Osm.OsmView;

/**
 * Switches the OSM map between online tiles and GPS-only mode, which shows offline maps and
 * tiles already kept on the phone and uses no data connection.
 */
public class GpsOsmModeClickListener implements View.OnClickListener {
	private final Activity activity;
	private final OsmView mapView;

	public GpsOsmModeClickListener(Activity activity, OsmView mapView) {
		this.activity = activity;
		this.mapView = mapView;
	}

	@Override
	public void onClick(View view) {
		boolean online = !mapView.useDataConnection();
		mapView.setUseDataConnection(online);
		Toast.makeText(activity, online ? "Online maps" : "GPS only: offline maps", Toast.LENGTH_SHORT).show();
	}
}
