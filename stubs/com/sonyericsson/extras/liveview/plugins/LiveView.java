// Stand-in for the Sony LiveView device a plug-in shows on (part of the LiveView plug-in SDK).
package com.sonyericsson.extras.liveview.plugins;

import android.graphics.Bitmap;

/** Keeps what a plug-in last showed on the LiveView's screen. */
public class LiveView {
	private String text;
	private Bitmap bitmap;

	/** Clears the screen of the plug-in with this id. */
	public void a(int pluginId) {
		text = null;
		bitmap = null;
	}

	void show(int pluginId, String text, Bitmap bitmap) {
		this.text = text;
		this.bitmap = bitmap;
	}

	/** The text of the image shown last, or null after a clear. */
	public String getText() {
		return text;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
