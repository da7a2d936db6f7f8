/*
 * Runs on the main looper and copies two Bundle values from each message into the tile downloader
 * screen: the status text and whether the Download button is enabled.
 */
package com.luck.GgridReference;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Shows a status ("message") below the map and, with "isEnableDownloadButton", enables Download. */
class StatusHandler extends Handler {
	private final ViewTileDownloader activity;

	StatusHandler(ViewTileDownloader activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		Bundle data = message.getData();
		activity.countText.setText(data.getString("message"));
		// A missing key reads as false, so the button is then disabled.
		activity.downloadButton.setEnabled(data.getBoolean("isEnableDownloadButton"));
	}
}
