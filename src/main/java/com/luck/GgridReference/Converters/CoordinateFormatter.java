/*
 * Reads the chosen coordinate system from the settings on every call and turns a location's WGS84
 * latitude and longitude into one line of that system's text, handing most systems to the
 * converters in this package and UTM to JScience.
 */
package com.luck.GgridReference.Converters;

import android.content.Context;
import android.location.Location;

import com.luck.GgridReference.AppPreferences;
import com.luck.GgridReference.Tetrad;

import java.text.DecimalFormat;

import javax.measure.unit.NonSI;
import javax.measure.unit.SI;

import org.jscience.geography.coordinates.LatLong;
import org.jscience.geography.coordinates.UTM;
import org.jscience.geography.coordinates.crs.ReferenceEllipsoid;

/**
 * A position as one line of text in the coordinate system chosen in the settings.
 */
public class CoordinateFormatter {

	public static String format(Context context, Location location) {
		AppPreferences settings = new AppPreferences(context);
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		CoordinateConverter grid = new CoordinateConverter();
		switch (settings.getCoordinateSystem()) {
		case GridReference:
			grid.convert(latitude, longitude, settings.getGridPrecision());
			return grid.gridReference;
		case Tetrad:
			grid.convert(latitude, longitude, 10);
			// An empty reference means the point lies outside the OS grid, so a tetrad is only
			// built from a non-empty 10-figure reference.
			return grid.gridReference.isEmpty() ? "" : new Tetrad(grid.gridReference).reference;
		case OSGB36:
			grid.convert(latitude, longitude, 10);
			// convert has already rounded both values to six decimal places.
			return grid.osgbLatitude + "," + grid.osgbLongitude;
		case MGRUTM:
		// Both systems show the same WGS84 MGRS text, with the zone padded to two digits.
		case USNG_WGS84:
			return new UtmFormatter().format(latitude, longitude);
		case MGRS_NAD27:
			return MgrsNad27Converter.toMgrs(latitude, longitude);
		case Maidenhead:
			return MaidenheadLocator.toLocator(new MaidenheadLocator.Position(latitude, longitude));
		case CH1903:
			return SwissGrid.format(latitude, longitude, ",");
		case WGS84DMS:
			String[] dms = DmsConverter.toDms(latitude, longitude);
			return dms[0] + " " + dms[1];
		case UTM:
			UTM utm = UTM.latLongToUtm(LatLong.valueOf(latitude, longitude, NonSI.DEGREE_ANGLE),
					ReferenceEllipsoid.WGS84);
			DecimalFormat metres = new DecimalFormat("#0");
			// Zone number and latitude letter, then easting and northing in whole metres, e.g.
			// "30U 500000 5700000".
			return utm.longitudeZone() + "" + utm.latitudeZone() + " " + metres.format(utm.eastingValue(SI.METER))
					+ " " + metres.format(utm.northingValue(SI.METER));
		default:
			// Of the current constants only WGS84 lands here, shown as plain decimal degrees.
			return latitude + "," + longitude;
		}
	}
}
