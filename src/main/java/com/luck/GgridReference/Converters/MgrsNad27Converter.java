package com.luck.GgridReference.Converters;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mil.nga.grid.features.Point;

/**
 * MGRS on the NAD27 datum: WGS84 is shifted to NAD27 (Clarke 1866) by the continental US
 * geocentric translation, projected to UTM on Clarke 1866 and lettered in the MGRS scheme that
 * Clarke 1866 uses (row letters shifted by ten); and back.
 */
public class MgrsNad27Converter {

	static final double[] CLARKE_1866 = {6378206.4, 6356583.8};
	/** WGS84 to NAD27 in metres (continental US mean, good to about 5 m); no rotation or scale. */
	static final double[] WGS84_TO_NAD27 = {8, -160, -176, 0, 0, 0, 0};
	private static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";
	private static final String ROWS = "ABCDEFGHJKLMNPQRSTUV";
	private static final String[] COLUMNS = {"STUVWXYZ", "ABCDEFGH", "JKLMNPQR"};
	private static final Pattern MGRS = Pattern.compile("(\\d{1,2})([C-X])([A-Z])([A-V])(\\d{0,10})");

	/** A WGS84 position in degrees to an MGRS (NAD27) reference to the metre, e.g. "14SNU3951541488". */
	public static String toMgrs(double latitude, double longitude) {
		double[] nad27 = CoordinateConverter.shift(latitude, longitude, CoordinateConverter.WGS84, CLARKE_1866,
				WGS84_TO_NAD27, 1);
		int zone = (int) Math.floor((nad27[1] + 180) / 6) % 60 + 1;
		char band = BANDS.charAt(Math.min(19, (int) Math.floor((nad27[0] + 80) / 8)));
		double[] grid = utm(nad27[0], nad27[1], zone);
		long east = (long) Math.floor(grid[0]);
		long north = (long) Math.floor(grid[1]);
		char column = COLUMNS[zone % 3].charAt((int) (east / 100000) - 1);
		char row = ROWS.charAt((int) ((north % 2000000 / 100000 + rowOffset(zone)) % 20));
		return String.format(Locale.US, "%02d%c%c%c%05d%05d", zone, band, column, row, east % 100000,
				north % 100000);
	}

	/** An MGRS (NAD27) reference to WGS84; throws IllegalArgumentException for other text. */
	public static Point toLatLon(String mgrs) {
		Matcher matcher = MGRS.matcher(mgrs.replace(" ", "").toUpperCase());
		if (!matcher.matches() || matcher.group(5).length() % 2 != 0) {
			throw new IllegalArgumentException("Not an MGRS reference: " + mgrs);
		}
		int zone = Integer.parseInt(matcher.group(1));
		int band = BANDS.indexOf(matcher.group(2));
		int column = zone < 1 || zone > 60 ? -1 : COLUMNS[zone % 3].indexOf(matcher.group(3));
		int row = ROWS.indexOf(matcher.group(4));
		if (band < 0 || column < 0 || row < 0) {
			throw new IllegalArgumentException("Not an MGRS reference: " + mgrs);
		}
		String digits = matcher.group(5);
		int half = digits.length() / 2;
		double scale = Math.pow(10, 5 - half);
		double east = (column + 1) * 100000.0 + (half > 0 ? Integer.parseInt(digits.substring(0, half)) * scale : 0);
		double north = Math.floorMod(row - rowOffset(zone), 20) * 100000.0
				+ (half > 0 ? Integer.parseInt(digits.substring(half)) * scale : 0);
		// The letters give the northing modulo 2000 km; the band's southern edge fixes the rest.
		double bandLatitude = -80 + band * 8;
		double bandNorth = utm(bandLatitude, zone * 6 - 183, zone)[1] - 100000;
		while (north < bandNorth) {
			north += 2000000;
		}
		double[] nad27 = CoordinateConverter.fromGrid(east, north, CLARKE_1866, 0.9996, 0, zone * 6 - 183, 500000,
				bandLatitude < 0 ? 10000000 : 0);
		double[] wgs84 = CoordinateConverter.shift(nad27[0], nad27[1], CLARKE_1866, CoordinateConverter.WGS84,
				WGS84_TO_NAD27, -1);
		return Point.point(wgs84[1], wgs84[0]);
	}

	public static boolean isValidMgrs(String mgrs) {
		try {
			toLatLon(mgrs);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static double[] utm(double latitude, double longitude, int zone) {
		return CoordinateConverter.toGrid(latitude, longitude, CLARKE_1866, 0.9996, 0, zone * 6 - 183, 500000,
				latitude < 0 ? 10000000 : 0);
	}

	/** Clarke 1866 letters rows from L in odd zones and from R in even ones. */
	private static int rowOffset(int zone) {
		return zone % 2 == 1 ? 10 : 15;
	}
}
