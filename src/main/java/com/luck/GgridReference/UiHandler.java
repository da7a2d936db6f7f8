package com.luck.GgridReference;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.maps.GeoPoint;
import com.luck.GgridReference.MapOverlays.MarkerOverlay;

/**
 * The editor's map taps: a double tap on either map adds that point to the waypoint set. The
 * coordinate screen keeps one too but sends it nothing.
 */
class UiHandler extends Handler {
	private final AddWaypointsFromMap map;

	UiHandler(AddWaypointsFromMap map) {
		super(Looper.getMainLooper());
		this.map = map;
	}

	UiHandler(ViewGetCoordinateFromMap activity) {
		super(Looper.getMainLooper());
		this.map = null;
	}

	@Override
	public void handleMessage(Message message) {
		if (map != null && message.what == MarkerOverlay.DOUBLE_TAP) {
			GeoPoint point = (GeoPoint) message.obj;
			map.addWaypoint(point);
			AddWaypointsFromMap.showMarkerPoint(map, point);
			AddWaypointsFromMap.showOverlayWaypoint(map, point);
		}
	}
}
