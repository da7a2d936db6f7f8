package com.LorbeNo;

import android.os.Handler;
import android.os.Looper;

/** Kept by the coordinate screen, which sends it nothing. */
class UpdateHandler extends Handler {

	UpdateHandler(ViewGetCoordinateFromMap activity) {
		super(Looper.getMainLooper());
	}
}
