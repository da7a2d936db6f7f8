package com.luck.GgridReference;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores the background image the user picked in settings, in the app's private files.
 */
public class ImageSaver {
	private static final String FILE_NAME = "background.png";

	/** The picture is compressed before the file is opened, so a null one leaves the saved one as it was. */
	public static void save(Context context, Bitmap bitmap) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), FILE_NAME));
		try {
			png.writeTo(out);
		} finally {
			out.close();
		}
	}

	/** The saved background, or null when none was picked. */
	public static Bitmap load(Context context) {
		File file = new File(context.getFilesDir(), FILE_NAME);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
