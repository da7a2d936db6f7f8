/*
 * On a tap, refreshes the box and tile count from the map, disables the button, shows a download
 * notification and starts a TilePackager over that box and zoom range.
 */
package com.luck.GgridReference;

import android.view.View;

import com.gpsgridreference.OfflineMapTilePackager.TilePackager;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;

/** Downloads the tiles of the box the map shows from the map's tile source. */
class DownloadClickListener implements View.OnClickListener {
	private final ViewTileDownloader activity;

	DownloadClickListener(ViewTileDownloader activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// Runs first so the packager gets the box shown now, not the one left from the last scroll
		// or zoom.
		DownloadAreaMapListener.update(activity);
		activity.downloadButton.setEnabled(false);
		ViewTileDownloader.startDownloadNotification(activity);
		// The cast needs the map's tile source to be an online one.
		activity.tilePackager = new TilePackager((OnlineTileSourceBase) activity.mapView.getTileProvider().getTileSource(),
				activity.north, activity.south, activity.east, activity.west, activity.mapView.getZoomLevel(),
				TilePackager.maxZoom(activity.mapView), activity);
		activity.tilePackager.start();
	}
}
