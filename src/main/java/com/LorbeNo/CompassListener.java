/*
 * Turns each orientation reading into a true heading shown on the large and small compass
 * readouts, and sends it as mils to the plug-in when the sandbox setting is on and the plug-in is
 * bound. It then turns the waypoint arrow by bearing minus heading.
 */
package com.LorbeNo;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Orientation events: shows the true heading (degrees with its name, and mils) and turns the
 * waypoint arrow to the target bearing less the heading.
 */
public class CompassListener implements SensorEventListener {
	private final ViewCoordinate activity;

	public CompassListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float heading = activity.compass.getCalculatedAzimuth(event.values[0]);
		if (activity.magneticField != null) {
			// Declination is added only after a location fix has created the field; until then no
			// correction is made.
			heading += activity.magneticField.getDeclination();
		}
		// Wraps into 0 to under 360: -10 % 360 is -10, plus 360 is 350, and % 360 keeps 350; 370
		// gives 10.
		heading = (heading % 360 + 360) % 360;
		String degrees = activity.wholeFormat.format(heading) + "\u00b0 " + activity.compass.getHeading(heading);
		String mils = activity.compass.getMils(heading);
		activity.compassDigitalView.setText(degrees);
		activity.compassMilsView.setText(mils);
		activity.compassDigitalSmallView.setText(degrees);
		activity.compassMilsSmallView.setText(mils);
		if (activity.settings.isSandboxEnabled() && activity.sandboxBound) {
			activity.sandboxPlugin.setBearing(mils);
		}
		// Left unwrapped, so the rotation may be negative or above 360, unlike the bearing passed
		// below.
		activity.arrowRotation = activity.bearing - heading;
		activity.updateWaypointArrow();
		activity.updateWaypointBearing((activity.bearing % 360 + 360) % 360);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
