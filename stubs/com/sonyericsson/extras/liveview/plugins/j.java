// Stand-in for the Sony LiveView plug-in SDK's text-to-image helper (obfuscated name j).
package com.sonyericsson.extras.liveview.plugins;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

public final class j {
	private j() {
	}

	/** Renders the text white on black, width pixels wide, and shows it on the LiveView. */
	public static void a(LiveView liveView, int pluginId, String text, int width, int fontSize,
			Layout.Alignment alignment) {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(fontSize);
		StaticLayout layout = new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
		Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.BLACK);
		layout.draw(canvas);
		liveView.show(pluginId, text, bitmap);
	}
}
