package com.LorbeNo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.android.maps.GeoPoint;

/** A point from the movable markers (obj, a GeoPoint): its readout, then the maps' centres. */
class OverlayHandler2 extends Handler {
	private final ViewGetCoordinateFromMap activity;

	OverlayHandler2(ViewGetCoordinateFromMap activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		activity.updateCoordinateText((GeoPoint) message.obj);
		activity.syncMapCentres();
	}
}
