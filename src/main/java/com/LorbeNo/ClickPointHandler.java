package com.LorbeNo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.maps.GeoPoint;
import com.luck.GgridReference.MapOverlays.MarkerOverlay;

/** The editor's map taps: a double tap on either map adds that point to the waypoint set. */
class ClickPointHandler extends Handler {
	private final AddWaypointsFromMap map;

	ClickPointHandler(AddWaypointsFromMap map) {
		super(Looper.getMainLooper());
		this.map = map;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == MarkerOverlay.DOUBLE_TAP) {
			GeoPoint point = (GeoPoint) message.obj;
			map.addWaypoint(point);
			AddWaypointsFromMap.addMarker(map, point);
			AddWaypointsFromMap.addOsmMarker(map, point);
		}
	}
}
