/*
 * Map listener that, on each scroll or zoom, copies the visible box into the activity's latitude
 * and longitude fields in degrees and recomputes the tile count over the zoom range a download
 * would fetch; the download click handler calls the same static update just before starting.
 */
package com.LorbeNo;

import com.gpsgridreference.OfflineMapTilePackager.TilePackager;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.util.BoundingBoxE6;

/** Keeps the download box as the map shows it and shows how many tiles it holds. */
class TileDownloadMapListener implements MapListener {
	private final ViewTileDownloader activity;

	TileDownloadMapListener(ViewTileDownloader activity) {
		this.activity = activity;
	}

	/** Takes the box and tile count from the map. */
	static void update(ViewTileDownloader activity) {
		BoundingBoxE6 box = activity.mapView.getBoundingBox();
		// E6 values are microdegrees: 51500000 / 1E6 gives 51.5.
		activity.maxLatitude = box.getLatNorthE6() / 1E6;
		activity.minLatitude = box.getLatSouthE6() / 1E6;
		activity.maxLongitude = box.getLonEastE6() / 1E6;
		activity.minLongitude = box.getLonWestE6() / 1E6;
		activity.tileCount = TilePackager.countTiles(activity.maxLatitude, activity.minLatitude,
				activity.maxLongitude, activity.minLongitude, activity.mapView.getZoomLevel(),
				TilePackager.maxZoom(activity.mapView));
		// While a download runs, the label is left to the download's own messages.
		if (activity.downloadState.isNoDownloadInProgress()) {
			activity.countText.setText(activity.tileCount + " tiles to download");
		}
	}

	@Override
	public boolean onScroll(ScrollEvent event) {
		update(activity);
		return true;
	}

	@Override
	public boolean onZoom(ZoomEvent event) {
		update(activity);
		return true;
	}
}
