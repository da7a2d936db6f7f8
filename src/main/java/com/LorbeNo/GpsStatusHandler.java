package com.LorbeNo;

import android.os.Handler;
import android.os.Looper;

/** The screen's GPS status handler; nothing sends it messages. */
public class GpsStatusHandler extends Handler {

	public GpsStatusHandler(ViewCoordinate activity) {
		super(Looper.getMainLooper());
	}
}
