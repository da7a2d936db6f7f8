/*
 * Checks the coordinate code against fixed reference points. The Caister worked example is run
 * through transverse Mercator, the Helmert shift to OSGB36, National Grid references and their
 * parsing, tetrads and proj4j strings. The tests then cover DMS, Maidenhead, the Swiss grid, MGRS
 * on WGS84 and on NAD27, the settings-driven CoordinateFormatter and distance formatting. Angles
 * are decimal degrees built with dms, and proj4j points take longitude as x and latitude as y.
 */
package com.luck.GgridReference.Converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.location.Location;

import com.luck.GgridReference.AppPreferences;
import com.luck.GgridReference.CoordinateFormat;
import com.luck.GgridReference.DistanceFormatter;
import com.luck.GgridReference.DistanceUnit;
import com.luck.GgridReference.Tetrad;
import com.luck.GgridReference.coordinates.GridReferenceConverter;
import com.luck.GgridReference.coordinates.projection.ProjectedPoint;
import com.luck.GgridReference.coordinates.projection.ProjectionTransformer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mil.nga.grid.features.Point;

/**
 * Reference points from published examples. Helmert (OSGB36) and the continental NAD27 shift are
 * good to about 5 m, so those checks allow that much.
 */
@RunWith(RobolectricTestRunner.class)
public class CoordinateConversionTest {

	/** Caister water tower, the OS worked example: ETRS89/WGS84, OSGB36 and National Grid. */
	static final double CAISTER_LAT = dms(52, 39, 28.8282), CAISTER_LON = dms(1, 42, 57.8663);
	static final double CAISTER_OSGB_LAT = dms(52, 39, 27.2531), CAISTER_OSGB_LON = dms(1, 43, 4.5177);
	static final double CAISTER_E = 651409.903, CAISTER_N = 313177.270;
	/**
	 * Uses the same scale factor, true origin and false origin as the toGrid calls below, so grid
	 * values from either path can be compared.
	 */
	static final String OSGB36_PROJ4 = "+proj=tmerc +lat_0=49 +lon_0=-2 +k=0.9996012717 +x_0=400000 +y_0=-100000 "
			+ "+ellps=airy +datum=OSGB36 +units=m +no_defs towgs84=446.448,-125.157,542.060,0.1502,0.2470,0.8421,-20.4894";
	static final String WGS84_PROJ4 = "+proj=longlat +ellps=WGS84 +datum=WGS84 +no_defs";

	/**
	 * Takes positive parts only: dms(52, 39, 28.8282) = 52 + 0.65 + 0.0080078 = 52.6580078. West
	 * longitudes are written -dms(...), since a negative degree with positive minutes would move
	 * the wrong way.
	 */
	static double dms(double d, double m, double s) {
		return d + m / 60 + s / 3600;
	}

	@Test
	public void transverseMercatorMatchesTheOsWorkedExampleBothWays() {
		double[] grid = CoordinateConverter.toGrid(CAISTER_OSGB_LAT, CAISTER_OSGB_LON, CoordinateConverter.AIRY_1830,
				0.9996012717, 49, -2, 400000, -100000);
		// Allows 1 mm on the grid and 1e-8 degrees, about a millimetre, on the way back, because
		// this step applies no datum shift.
		assertEquals(CAISTER_E, grid[0], 0.001);
		assertEquals(CAISTER_N, grid[1], 0.001);
		double[] back = CoordinateConverter.fromGrid(CAISTER_E, CAISTER_N, CoordinateConverter.AIRY_1830,
				0.9996012717, 49, -2, 400000, -100000);
		assertEquals(CAISTER_OSGB_LAT, back[0], 1e-8);
		assertEquals(CAISTER_OSGB_LON, back[1], 1e-8);
	}

	@Test
	public void wgs84GoesToOsgb36AndTheNationalGrid() {
		CoordinateConverter converter = new CoordinateConverter();
		converter.convert(CAISTER_LAT, CAISTER_LON, 6);
		// Six figures truncate easting 51409 and northing 13177 within square TG to 514 and 131;
		// rounding would have turned 131.77 into 132.
		assertEquals("TG514131", converter.gridReference);
		assertEquals(CAISTER_E, converter.easting, 5);
		assertEquals(CAISTER_N, converter.northing, 5);
		// The 0.00005 and 0.00008 degree bounds both come to about 5 m at this latitude.
		assertEquals(CAISTER_OSGB_LAT, converter.osgbLatitude, 0.00005);
		assertEquals(CAISTER_OSGB_LON, converter.osgbLongitude, 0.00008);
	}

	@Test
	public void gridReferencesHaveTheChosenFigureCount() {
		CoordinateConverter converter = new CoordinateConverter();
		String[] expected = {"TG", "TG51", "TG5113", "TG514131"};
		// Figures 0, 2, 4 and 6 pick expected[0] to expected[3]. The 8- and 10-figure forms match
		// their last digits only by pattern, since those digits fall within the Helmert error.
		for (int figures = 0; figures <= 6; figures += 2) {
			converter.convert(CAISTER_LAT, CAISTER_LON, figures);
			assertEquals(expected[figures / 2], converter.gridReference);
		}
		converter.convert(CAISTER_LAT, CAISTER_LON, 8);
		assertTrue(converter.gridReference, converter.gridReference.matches("TG514\\d131\\d"));
		converter.convert(CAISTER_LAT, CAISTER_LON, 10);
		assertTrue(converter.gridReference, converter.gridReference.matches("TG514\\d\\d131\\d\\d"));
		// The map screens pass a zoom level: above 10 it still gives 10 figures.
		converter.convert(CAISTER_LAT, CAISTER_LON, 19);
		// The result is two letters and ten digits.
		assertEquals(12, converter.gridReference.length());
		// Truncation again: 30089 and 80438 in square TQ give 300 and 804.
		assertEquals("TQ300804", GridReferenceConverter.toGridReference(530089, 180438, 6));
	}

	@Test
	public void gridReferenceTextGoesBackToWgs84() {
		CoordinateConverter converter = new CoordinateConverter();
		// Spaces and letter case are ignored.
		for (String text : new String[]{"TG 51409 13177", "tg5140913177"}) {
			CoordinateConverter.LatLon point = converter.toLatLon(text);
			assertEquals(CAISTER_LAT, point.latitude, 0.00005);
			assertEquals(CAISTER_LON, point.longitude, 0.00008);
		}
		// Fewer figures give the square's south-west corner.
		CoordinateConverter.LatLon corner = converter.toLatLon("TG51");
		// TG51 is the 10 km square whose corner is at TG 50000 10000. Nudging the corner 0.0001
		// degrees north-east keeps the point inside, so six figures read 500 and 100.
		converter.convert(corner.latitude + 0.0001, corner.longitude + 0.0001, 6);
		assertEquals("TG500100", converter.gridReference);
	}

	@Test
	public void textThatIsNoGridReferenceAndPointsOutsideTheGridAreRefused() {
		CoordinateConverter converter = new CoordinateConverter();
		// Each text must be refused: no letters, an odd digit split, the letter I, a pair that
		// names no square here, a single letter, and a non-digit.
		for (String text : new String[]{"hello", "TG 514 1317", "TI1234", "AA1234", "T", "TG12a4"}) {
			try {
				converter.toLatLon(text);
				fail(text);
			} catch (IllegalArgumentException expected) {
			}
		}
		// Paris and New York are off the grid: the callers show "Not in UK" for "".
		converter.convert(48.8566, 2.3522, 10);
		assertEquals("", converter.gridReference);
		converter.convert(40.7128, -74.0060, 10);
		assertEquals("", converter.gridReference);
	}

	@Test
	public void tetradLettersCountNorthInColumnsWithoutO() {
		// Within the 10 km square, the km digits halved give column and row, and the letter index
		// is column × 5 + row over A–Z without O. TL4458 has column 2, row 4, index 14, so P.
		// SU098098 has column 4, row 4, index 24, so Z.
		assertEquals("TL45P", new Tetrad("TL4458").reference);
		assertEquals("TL45A", new Tetrad("TL4050").reference);
		assertEquals("TG51B", new Tetrad("TG5140913177").reference);
		assertEquals("SU00Z", new Tetrad("SU098098").reference);
	}

	@Test
	public void proj4StringsAsTheMapScreensPassThem() {
		// Longitude goes in as x. The round trip inverts the same pair of strings, so it must come
		// back within 1e-7 degrees.
		ProjectedPoint grid = ProjectionTransformer.transform(CAISTER_LON, CAISTER_LAT, WGS84_PROJ4, OSGB36_PROJ4);
		assertEquals(CAISTER_E, grid.x, 5);
		assertEquals(CAISTER_N, grid.y, 5);
		ProjectedPoint back = ProjectionTransformer.transform(grid.x, grid.y, OSGB36_PROJ4, WGS84_PROJ4);
		assertEquals(CAISTER_LON, back.x, 1e-7);
		assertEquals(CAISTER_LAT, back.y, 1e-7);
	}

	@Test
	public void dmsBothWaysAndAsAPair() {
		// 51.5125 is 51 degrees and 0.5125 × 60 = 30.75 minutes, and the remaining 0.75 × 60 = 45
		// seconds.
		DmsConverter dms = new DmsConverter(51.5125);
		assertEquals(51, dms.getDegrees());
		assertEquals(30, dms.getMinutes());
		assertEquals(45.0, dms.getSeconds(), 1e-9);
		assertEquals(51.5125, new DmsConverter(51, 30, 45).toDecimal(), 1e-12);
		// The sign sits on the first part that is not zero, so it survives a round trip.
		DmsConverter west = new DmsConverter(-0.12);
		assertEquals(0, west.getDegrees());
		// -0.12 degrees is -7.2 minutes. The degrees are zero, so the minutes carry the sign, and
		// 0.2 minutes make 12 seconds.
		assertEquals(-7, west.getMinutes());
		assertEquals(-0.12, new DmsConverter(west.getDegrees(), west.getMinutes(), west.getSeconds()).toDecimal(), 1e-12);
		// A negative degree applies to the whole value, so -1°30' is -1.5.
		assertEquals(-1.5, new DmsConverter(-1, 30, 0).toDecimal(), 1e-12);
		String[] pair = DmsConverter.toDms(51.5125, -0.12);
		// In the text pair the hemisphere letter carries the sign, and minutes are padded to two
		// digits.
		assertEquals("51\u00b030'45.00\"N", pair[0]);
		assertEquals("0\u00b007'12.00\"W", pair[1]);
	}

	@Test
	public void maidenheadLocatorsOfPublishedPlaces() {
		// Traced for the first case: longitude 11.60833 + 180 = 191.60833 and latitude 48.14666 +
		// 90 = 138.14666 give fields 9 (J) and 13 (N) and squares 5 and 8. The subsquares are then
		// 1.60833 × 12 = 19.3 (t) and 0.14666 × 24 = 3.5 (d).
		assertEquals("JN58td", MaidenheadLocator.toLocator(new MaidenheadLocator.Position(48.14666, 11.60833)));
		assertEquals("FM18lw", MaidenheadLocator.toLocator(new MaidenheadLocator.Position(38.92, -77.065)));
		assertEquals("GF15vc", MaidenheadLocator.toLocator(new MaidenheadLocator.Position(-34.91, -56.21166)));
	}

	/**
	 * The published y 699999.76 and x 99999.97 round to whole metres and are joined by the given
	 * separator, y first.
	 */
	@Test
	public void swissGridMatchesSwisstopoExample() {
		// swisstopo: 46°2'38.87", 8°43'49.79" is y 699999.76, x 99999.97 by the approximate formulas.
		assertEquals("700000,100000", SwissGrid.format(dms(46, 2, 38.87), dms(8, 43, 49.79), ","));
	}

	@Test
	public void mgrsOnWgs84HasATwoDigitZoneAndParsesBack() {
		// Washington Monument, USNG 18S UJ 23487 06483.
		String mgrs = new UtmFormatter().format(38.8895, -77.0352);
		// The square digits follow the letters and must fall within 2 m.
		assertTrue(mgrs, mgrs.startsWith("18SUJ"));
		assertEquals(23487, Integer.parseInt(mgrs.substring(5, 10)), 2);
		assertEquals(6483, Integer.parseInt(mgrs.substring(10)), 2);
		// (−157.9 + 180) / 6 = 3.7 falls in zone 4, which is padded to 04.
		assertTrue(new UtmFormatter().format(21.3, -157.9).startsWith("04QFJ"));
	}

	@Test
	public void mgrsOnNad27AtMeadesRanchBothWays() {
		// Meades Ranch, the NAD27 origin: NAD27 39°13'26.686"N 98°32'30.506"W, NAD83 (about WGS84)
		// 39°13'26.71220"N 98°32'31.74540"W. Its NAD27 UTM on Clarke 1866, from proj4j:
		double lat = dms(39, 13, 26.71220), lon = -dms(98, 32, 31.74540);
		// proj4j projects the NAD27 position on Clarke 1866 for comparison. toMgrs is given the
		// NAD83 position and must still give the same square digits.
		ProjectedPoint utm = ProjectionTransformer.transform(-dms(98, 32, 30.506), dms(39, 13, 26.686),
				"+proj=longlat +ellps=clrk66 +no_defs", "+proj=utm +zone=14 +ellps=clrk66 +units=m +no_defs");
		String mgrs = MgrsNad27Converter.toMgrs(lat, lon);
		// Clarke 1866 letters rows from R in even zones, where WGS84 gives "14SNJ".
		assertTrue(mgrs, mgrs.startsWith("14SNU"));
		// These are the metres within the 100 km square, checked to 10 m.
		assertEquals(utm.x % 100000, Integer.parseInt(mgrs.substring(5, 10)), 10);
		assertEquals(utm.y % 100000, Integer.parseInt(mgrs.substring(10)), 10);
		Point back = MgrsNad27Converter.toLatLon(mgrs);
		// 0.00002 degrees is about 2 m.
		assertEquals(lat, back.getLatitude(), 0.00002);
		assertEquals(lon, back.getLongitude(), 0.00002);
		Point south = MgrsNad27Converter.toLatLon(MgrsNad27Converter.toMgrs(-33.9, 151.2));
		assertEquals(-33.9, south.getLatitude(), 0.00002);
		assertEquals(151.2, south.getLongitude(), 0.00002);
		assertTrue(MgrsNad27Converter.isValidMgrs("14S NU 3955 4153"));
		assertFalse(MgrsNad27Converter.isValidMgrs("hello"));
		assertFalse(MgrsNad27Converter.isValidMgrs("14SNU395"));
		assertFalse(MgrsNad27Converter.isValidMgrs("14SIU3955341533"));
	}

	@Test
	public void coordinateFormatterUsesTheChosenSystem() {
		Context context = RuntimeEnvironment.getApplication();
		AppPreferences settings = new AppPreferences(context);
		Location caister = new Location("test");
		caister.setLatitude(CAISTER_LAT);
		caister.setLongitude(CAISTER_LON);
		settings.setGridPrecision(6);
		settings.setCoordinateSystem(CoordinateFormat.GridReference);
		assertEquals("TG514131", CoordinateFormatter.format(context, caister));
		settings.setCoordinateSystem(CoordinateFormat.Tetrad);
		assertEquals("TG51B", CoordinateFormatter.format(context, caister));
		settings.setCoordinateSystem(CoordinateFormat.UTM);
		String[] utm = CoordinateFormatter.format(context, caister).split(" ");
		// Caister at longitude 1.716 lies in zone 31, since floor((1.716 + 180) / 6) + 1 = 31. The
		// output splits on spaces into the zone with its band, the easting and the northing.
		assertEquals("31U", utm[0]);
		ProjectedPoint expected = ProjectionTransformer.transform(CAISTER_LON, CAISTER_LAT, WGS84_PROJ4,
				"+proj=utm +zone=31 +datum=WGS84 +units=m +no_defs");
		assertEquals(expected.x, Double.parseDouble(utm[1]), 1);
		assertEquals(expected.y, Double.parseDouble(utm[2]), 1);
		Location paris = new Location("test");
		paris.setLatitude(48.8566);
		paris.setLongitude(2.3522);
		settings.setCoordinateSystem(CoordinateFormat.Tetrad);
		// Paris is off the National Grid, so the tetrad text is empty.
		assertEquals("", CoordinateFormatter.format(context, paris));
	}

	@Test
	public void distancesInTheChosenUnit() {
		Context context = RuntimeEnvironment.getApplication();
		AppPreferences settings = new AppPreferences(context);
		// 1609.344 m is one mile. expected is indexed by ordinal, so its order must follow the
		// order of DistanceUnit's values.
		String[] expected = {"5280 ft", "1609 m", "1.61 km", "1.00 mi"};
		for (DistanceUnit unit : DistanceUnit.values()) {
			settings.setDistanceUnit(unit);
			assertEquals(expected[unit.ordinal()], new DistanceFormatter(1609.344, context).format());
		}
	}
}
