package com.LorbeNo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.maps.GeoPoint;

/** A point from the movable markers (obj, a GeoPoint): its readout, then the maps' centres. */
class MarkerMovedHandler extends Handler {
	private final ViewGetCoordinateFromMap activity;

	MarkerMovedHandler(ViewGetCoordinateFromMap activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		activity.updateCoordinateText((GeoPoint) message.obj);
		activity.syncMapCentres();
	}
}
