package com.LorbeNo;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

/** Opens the offline-map downloader on the area the OSM map shows. */
class OfflineMapSelectListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;

	OfflineMapSelectListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public void onClick(View view) {
		map.startActivity(new Intent(map, ViewTileDownloader.class).putExtra("boundingBox", (Parcelable) map.mapOsm.getBoundingBox()));
	}
}
