package com.luck.GgridReference.coordinates;

/**
 * Writes an OS National Grid easting and northing as a grid reference: two letters for the
 * 100 km square, then half the figures for the easting and half for the northing.
 */
public class GridReferenceConverter {

	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTUVWXYZ";

	/**
	 * figures is the digit count (2 to 10; odd counts round down, larger ones give 10), so
	 * (530089, 180438, 6) gives "TQ300804". A point outside the grid gives "".
	 */
	public static String toGridReference(double easting, double northing, int figures) {
		if (easting < 0 || easting >= 700000 || northing < 0 || northing >= 1300000) {
			return "";
		}
		int east = (int) Math.floor(easting);
		int north = (int) Math.floor(northing);
		int e100k = east / 100000;
		int n100k = north / 100000;
		int first = (19 - n100k) - (19 - n100k) % 5 + (e100k + 10) / 5;
		int second = (19 - n100k) * 5 % 25 + e100k % 5;
		int digits = Math.max(0, Math.min(5, figures / 2));
		String eastText = String.format("%05d", east % 100000).substring(0, digits);
		String northText = String.format("%05d", north % 100000).substring(0, digits);
		return "" + LETTERS.charAt(first) + LETTERS.charAt(second) + eastText + northText;
	}
}
