package com.luck.GgridReference;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** The main screen's spare handler (com.LorbeNo's screen names it gpsStatusHandler); nothing sends it messages. */
public class DialogHandler extends Handler {

	public DialogHandler(Activity activity) {
		super(Looper.getMainLooper());
	}
}
