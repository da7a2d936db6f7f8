package com.luck.GgridReference.Help;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * On-screen help: a text laid over the whole screen that tells what its parts do. A tap on it, or
 * hide(), takes it away. Shown at once when the help setting is on.
 */
public class HelpOverlay implements View.OnClickListener {

	/** Whether the help is on screen. */
	public enum State {
		SHOWING, HIDDEN;

		public boolean isShowing() {
			return this == SHOWING;
		}
	}

	private final TextView text;

	public HelpOverlay(Activity activity, View decor, boolean enabled) {
		text = new TextView(activity);
		text.setBackgroundColor(0xDD000000);
		text.setTextColor(Color.WHITE);
		text.setPadding(24, 24, 24, 24);
		text.setText("Help\n\n"
				+ "Top panel: your position in the chosen coordinate system, its accuracy, altitude, speed, "
				+ "target and distance. Swipe it sideways for the compass, the bearing to the target with its "
				+ "arrow, the time of arrival, sunrise and sunset.\n\n"
				+ "Map buttons: map or aerial view, larger map, compass, follow my location, waypoint list, "
				+ "Google or OpenStreetMap, online or offline maps, MyTracks recording, screen light.\n\n"
				+ "Menu: set a target, change the coordinate system, copy the position, settings, load "
				+ "waypoints, download offline maps, connect an Android Wear watch, this help.\n\n"
				+ "Tap to close.");
		text.setOnClickListener(this);
		((ViewGroup) decor).addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		text.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public State getState() {
		return text.getVisibility() == View.VISIBLE ? State.SHOWING : State.HIDDEN;
	}

	public void show() {
		text.setVisibility(View.VISIBLE);
		text.bringToFront();
	}

	public void hide() {
		text.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View view) {
		hide();
	}
}
