/*
 * Click handler that starts an offline-tile download for the area now on screen and keeps Download
 * disabled while it runs.
 */
package com.LorbeNo;

import android.view.View;

import com.gpsgridreference.OfflineMapTilePackager.TilePackager;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

/** Downloads the tiles of the box the map shows from the map's tile source. */
class TileDownloadClickListener implements View.OnClickListener {
	private final ViewTileDownloader activity;

	TileDownloadClickListener(ViewTileDownloader activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Refreshes the box fields from the current view first, so the packager gets what is shown
		// now.
		TileDownloadMapListener.update(activity);
		activity.downloadButton.setEnabled(false);
		ViewTileDownloader.showDownloadingNotification(activity);
		// Zooms from the map's level up to TilePackager.maxZoom; the activity receives the
		// callbacks.
		activity.packager = new TilePackager((OnlineTileSourceBase) activity.mapView.getTileProvider().getTileSource(),
				activity.maxLatitude, activity.minLatitude, activity.maxLongitude, activity.minLongitude,
				activity.mapView.getZoomLevel(), TilePackager.maxZoom(activity.mapView), activity);
		activity.packager.start();
	}
}
