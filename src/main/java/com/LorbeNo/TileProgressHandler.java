package com.LorbeNo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Shows the download's "progress" of its "total" tiles in the loading dialog, as a percentage. */
class TileProgressHandler extends Handler {
	private final ViewTileDownloader activity;

	TileProgressHandler(ViewTileDownloader activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		Bundle data = message.getData();
		int total = data.getInt("total");
		if (!activity.loadingDialog.isShowing()) {
			activity.loadingDialog.show();
		}
		activity.loadingDialog.setProgress(total == 0 ? 100 : data.getInt("progress") * 100 / total);
	}
}
