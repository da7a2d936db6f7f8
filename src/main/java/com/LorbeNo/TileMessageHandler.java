package com.LorbeNo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Shows a status ("message") below the map; "isEnableDownloadButton" ends a download: the
 * loading dialog goes and Download is enabled again.
 */
class TileMessageHandler extends Handler {
	private final ViewTileDownloader activity;

	TileMessageHandler(ViewTileDownloader activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		Bundle data = message.getData();
		activity.countText.setText(data.getString("message"));
		if (data.getBoolean("isEnableDownloadButton")) {
			activity.loadingDialog.dismiss();
			activity.downloadButton.setEnabled(true);
		}
	}
}
