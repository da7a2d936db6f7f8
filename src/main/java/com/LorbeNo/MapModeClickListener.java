package com.LorbeNo;

import android.view.View;

/** The map mode button: asks for map or aerial view. */
public class MapModeClickListener implements View.OnClickListener {
	private final ViewCoordinate activity;

	public MapModeClickListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showMapModeDialog();
	}
}
