package com.LorbeNo;

import android.view.View;

/** "Larger map": hides the position pages so the map fills the screen; the next tap shows them again. */
public class MapToggleClickListener implements View.OnClickListener {
	private final ViewCoordinate activity;

	public MapToggleClickListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.toggleState = !activity.toggleState;
		activity.flingScrollViewer.setVisibility(activity.toggleState ? View.GONE : View.VISIBLE);
	}
}
