package com.luck.GgridReference;

import android.view.View;

/** Hides the panel above the maps to give the map the whole screen, or shows it again. */
public class MapToggleClickListener implements View.OnClickListener {
	private final ViewCoordinate activity;

	public MapToggleClickListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		View panel = activity.flingScrollViewer;
		panel.setVisibility(panel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
