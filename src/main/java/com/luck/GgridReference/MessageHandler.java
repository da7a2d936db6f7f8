/*
 * Turns a message's bundle into an alert with an OK button on the tile download screen.
 */
package com.luck.GgridReference;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Shows a dialog with the "title" and "message" of a download result. */
class MessageHandler extends Handler {
	private final ViewTileDownloader activity;

	MessageHandler(ViewTileDownloader activity) {
		// Bound to the main looper, so messages sent from any thread are handled where dialogs may
		// be shown.
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		Bundle data = message.getData();
		new AlertDialog.Builder(activity)
				.setTitle(data.getString("title"))
				.setMessage(data.getString("message"))
				.setPositiveButton("OK", null)
				.show();
	}
}
