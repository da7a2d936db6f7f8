package com.luck.GgridReference;

import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.luck.LorbeNo.Compass.WaypointBearingView;
import com.luck.LorbeNo.Utils.CompassUtils;

/**
 * Shows a row's live bearing to its waypoint as degrees with the direction name, and in mils.
 */
public class BearingUpdateListener implements WaypointBearingView.BearingListener {

	private final CompassUtils compass;
	private final TextView compassText;
	private final TextView milsText;

	public BearingUpdateListener(ArrayAdapter<?> adapter, TextView compassText, TextView milsText) {
		this.compass = new CompassUtils(adapter.getContext());
		this.compassText = compassText;
		this.milsText = milsText;
	}

	@Override
	public void onBearingChanged(float bearing) {
		compassText.setText(Math.round(bearing) + "\u00b0 " + compass.getHeading(bearing));
		milsText.setText(compass.getMils(bearing));
	}
}
