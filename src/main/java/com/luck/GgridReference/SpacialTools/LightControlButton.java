package com.luck.GgridReference.SpacialTools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

/**
 * Makes the screen a light: a tap sets the attached window to full brightness and keeps the
 * screen on; the next tap gives the brightness back to the system. The star is lit while on.
 */
public class LightControlButton extends ImageButton implements View.OnClickListener {
	private static Window window;

	public LightControlButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(android.R.drawable.star_big_off);
		setOnClickListener(this);
	}

	/** The window whose light the button controls. */
	public void attachWindow(Window window) {
		LightControlButton.window = window;
	}

	@Override
	public void onClick(View view) {
		boolean on = window.getAttributes().screenBrightness != WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		setLight(on);
		setImageResource(on ? android.R.drawable.star_big_on : android.R.drawable.star_big_off);
	}

	/** Gives the attached window's brightness back to the system and lets the screen turn off. */
	public static void restoreLight() {
		if (window != null) {
			setLight(false);
			window = null;
		}
	}

	private static void setLight(boolean on) {
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.screenBrightness = on ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
				: WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		window.setAttributes(attributes);
		if (on) {
			window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
