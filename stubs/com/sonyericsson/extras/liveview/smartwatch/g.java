// Stand-in for the Sony SmartWatch extension SDK's map snapshot store (obfuscated name g).
package com.sonyericsson.extras.liveview.smartwatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class g {
	private g() {
	}

	/**
	 * Saves the map snapshot as a PNG in "GPS Grid Reference/SmartWatch/Cache" on external storage,
	 * where the watch reads it, and returns the file name; null when it cannot be written.
	 */
	public static String a(Context context, Bitmap bitmap) {
		File folder = new File(Environment.getExternalStorageDirectory(), "GPS Grid Reference/SmartWatch/Cache");
		String name = "map" + System.currentTimeMillis() + ".png";
		folder.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return name;
		} catch (IOException e) {
			return null;
		}
	}
}
