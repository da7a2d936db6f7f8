package com.luck.GgridReference.Converters;

import mil.nga.grid.features.Point;
import mil.nga.mgrs.MGRS;
import mil.nga.mgrs.grid.GridType;

/**
 * MGRS (the same text serves as USNG) on WGS84 to the metre, with a two-digit zone, e.g.
 * "30UXC9988909362": zone, band, square, then five easting and five northing digits.
 */
public class UtmFormatter {

	public String format(double latitude, double longitude) {
		String mgrs = MGRS.from(Point.point(longitude, latitude)).coordinate(GridType.METER);
		return Character.isDigit(mgrs.charAt(1)) ? mgrs : "0" + mgrs;
	}
}
