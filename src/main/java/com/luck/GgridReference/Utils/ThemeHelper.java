package com.luck.GgridReference.Utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.luck.GgridReference.ImageSaver;

/**
 * The look every screen shares: the theme, set before setContentView, and the background image
 * picked in settings, shown once the layout is set.
 */
public class ThemeHelper {

	public static void applyTheme(Activity activity, Context context) {
		activity.setTheme(android.R.style.Theme_DeviceDefault);
	}

	/** Shows the picked background behind the layout; without one the theme's background stays. */
	public static void applyThemeAfterLayout(Activity activity, Context context) {
		Bitmap background = ImageSaver.load(context);
		if (background != null) {
			activity.getWindow().setBackgroundDrawable(new BitmapDrawable(context.getResources(), background));
		}
	}
}
