package com.luck.GgridReference;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Turns the orientation sensor's azimuth into the true heading (corrected for the screen rotation
 * and, once a fix has given it, the magnetic declination) and shows it in degrees and mils. The
 * waypoint arrow points at the target relative to that heading.
 */
public class CompassSensorListener implements SensorEventListener {
	private final ViewCoordinate activity;

	public CompassSensorListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float heading = activity.compass.getCalculatedAzimuth(event.values[0]);
		if (activity.geomagneticField != null) {
			heading += activity.geomagneticField.getDeclination();
		}
		heading = (heading % 360 + 360) % 360;
		activity.heading = heading;
		String degrees = activity.wholeNumberFormat.format(heading) + "\u00b0 " + activity.compass.getHeading(heading);
		String mils = activity.compass.getMils(heading);
		activity.compassDigitalText.setText(degrees);
		activity.compassMilsText.setText(mils);
		activity.compassDigitalSmallText.setText(degrees);
		activity.compassMilsSmallText.setText(mils);
		activity.data.setCompass(degrees);
		activity.data.setMils(mils);
		if (activity.settings.isSandboxEnabled() && activity.sandboxBound) {
			activity.sandboxService.setCompass(mils);
		}
		activity.arrowBearing = activity.bearingToTarget - heading;
		activity.updateWaypointArrow();
		activity.updateWaypointBearing((activity.bearingToTarget % 360 + 360) % 360);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
