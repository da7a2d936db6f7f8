package com.luck.GgridReference.Converters;

/**
 * The Maidenhead locator (field, square and subsquare), e.g. 51.5, -0.12 gives "IO91wm".
 */
public class MaidenheadLocator {

	/** A WGS84 position in degrees. */
	public static class Position {
		final double latitude;
		final double longitude;

		public Position(Double latitude, Double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	public static String toLocator(Position position) {
		double lon = (position.longitude + 180) % 360;
		double lat = Math.min(position.latitude + 90, 179.999999);
		return "" + (char) ('A' + (int) (lon / 20)) + (char) ('A' + (int) (lat / 10))
				+ (int) (lon % 20 / 2) + (int) (lat % 10)
				+ (char) ('a' + (int) (lon % 2 * 12)) + (char) ('a' + (int) (lat % 1 * 24));
	}
}
