package com.luck.LorbeNo.Compass;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Gives the compass view the strength of the magnetic field in whole microtesla.
 */
public class CompassSensorListener implements SensorEventListener {

	private final CompassView view;

	public CompassSensorListener(CompassView view) {
		this.view = view;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] v = event.values;
		view.fieldStrength = (int) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }
}
