package com.luck.GgridReference;

import android.os.Handler;
import android.os.Looper;

/** The screen's handler for dialog messages; the screen sends it none yet. */
public class DialogHandler extends Handler {

	public DialogHandler(ViewCoordinate activity) {
		super(Looper.getMainLooper());
	}
}
