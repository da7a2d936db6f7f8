package com.luck.GgridReference;

import org.osmdroid.util.BoundingBoxE6;

/** Shows the box on the map; without a box the map stays where it is. */
class ZoomToBoundsRunnable implements Runnable {
	private final ViewTileDownloader activity;
	private final BoundingBoxE6 boundingBox;

	ZoomToBoundsRunnable(ViewTileDownloader activity, BoundingBoxE6 boundingBox) {
		this.activity = activity;
		this.boundingBox = boundingBox;
	}

	@Override
	public void run() {
		if (boundingBox != null) {
			activity.mapView.zoomToBoundingBox(boundingBox);
		}
	}
}
