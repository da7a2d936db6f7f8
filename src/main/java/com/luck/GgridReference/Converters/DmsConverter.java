package com.luck.GgridReference.Converters;

import java.util.Locale;

/**
 * Degrees, minutes and seconds. The first non-zero part carries the sign, so -0.5 is 0 -30 0.
 */
public class DmsConverter {

	private int degrees;
	private int minutes;
	private double seconds;
	private double decimal;

	/** Splits decimal degrees, e.g. 51.5125 into 51, 30 and 45.0. */
	public DmsConverter(double decimal) {
		this.decimal = decimal;
		double value = Math.abs(decimal) * 3600;
		int sign = decimal < 0 ? -1 : 1;
		degrees = (int) (value / 3600);
		minutes = (int) (value % 3600 / 60);
		seconds = value % 60;
		if (degrees != 0) {
			degrees *= sign;
		} else if (minutes != 0) {
			minutes *= sign;
		} else {
			seconds *= sign;
		}
	}

	/** Joins the parts; any negative part makes the whole negative. */
	public DmsConverter(double degrees, double minutes, double seconds) {
		this((degrees < 0 || minutes < 0 || seconds < 0 || 1 / degrees < 0 ? -1 : 1)
				* (Math.abs(degrees) + Math.abs(minutes) / 60 + Math.abs(seconds) / 3600));
	}

	public int getDegrees() {
		return degrees;
	}

	public int getMinutes() {
		return minutes;
	}

	public double getSeconds() {
		return seconds;
	}

	public double toDecimal() {
		return decimal;
	}

	/** The pair as text, e.g. {"51°30'45.00\"N", "0°07'12.00\"W"}. */
	public static String[] toDms(double latitude, double longitude) {
		return new String[]{text(latitude, "N", "S"), text(longitude, "E", "W")};
	}

	private static String text(double value, String positive, String negative) {
		DmsConverter dms = new DmsConverter(Math.abs(value));
		return String.format(Locale.US, "%d\u00b0%02d'%05.2f\"%s", dms.degrees, dms.minutes, dms.seconds,
				value < 0 ? negative : positive);
	}
}
