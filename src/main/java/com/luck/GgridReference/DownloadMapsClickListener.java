package com.luck.GgridReference;

import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

/** Opens the offline-map downloader on the area the OSM map shows. */
class DownloadMapsClickListener implements View.OnClickListener {
	private final AddWaypointsFromMap map;

	DownloadMapsClickListener(AddWaypointsFromMap map) {
		this.map = map;
	}

	@Override
	public void onClick(View view) {
		map.startActivity(new Intent(map, ViewTileDownloader.class).putExtra("boundingBox", (Parcelable) map.osmView.getBoundingBox()));
	}
}
