package com.LorbeNo;

import android.view.View;
import android.widget.Toast;

/** Turns following the current location on the maps on or off. */
public class LockClickListener implements View.OnClickListener {
	private final ViewCoordinate activity;

	public LockClickListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.followLocation = !activity.followLocation;
		Toast.makeText(activity, activity.followLocation ? "Following location" : "Map unlocked", Toast.LENGTH_SHORT).show();
	}
}
