package com.luck.GgridReference.Utils;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Bounds of marker images. */
public class BoundsHelper {

	/** The marker's own size, placed so that the middle of its bottom edge is on its point. */
	public static Rect boundsOf(Drawable marker) {
		int width = marker.getIntrinsicWidth();
		int height = marker.getIntrinsicHeight();
		return new Rect(-width / 2, -height, width - width / 2, 0);
	}
}
