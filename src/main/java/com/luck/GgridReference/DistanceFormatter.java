package com.luck.GgridReference;

import android.content.Context;

import java.text.DecimalFormat;

/**
 * Writes a distance in the unit chosen in the settings: "12 m", "0.01 km", "39 ft" or "0.01 mi".
 */
public class DistanceFormatter {

	private final double metres;
	private final DistanceUnit unit;

	public DistanceFormatter(double metres, Context context) {
		this.metres = metres;
		this.unit = new AppPreferences(context).getDistanceUnit();
	}

	public String format() {
		switch (unit) {
		case ft:
			return new DecimalFormat("#0").format(metres / 0.3048) + " ft";
		case km:
			return new DecimalFormat("#0.00").format(metres / 1000) + " km";
		case mi:
			return new DecimalFormat("#0.00").format(metres / 1609.344) + " mi";
		default:
			return new DecimalFormat("#0").format(metres) + " m";
		}
	}
}
