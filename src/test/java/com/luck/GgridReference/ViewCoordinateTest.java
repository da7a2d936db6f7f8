/*
 * Drives the ViewCoordinate screen under Robolectric. Location fixes are fed through the shadow
 * LocationManager, then the test checks displayed text, dialogs, started intents, map overlays and
 * bound services. gpsOn stores the preferences every test relies on before start() builds the
 * screen. close() restores the time zone and tears down a screen a test left alive. fix waits one
 * second before each location, so the screen's one-second update interval lets it through, then
 * idles the main looper so the display is redrawn.
 */
package com.luck.GgridReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.apps.mytracks.services.TrackRecordingService;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.luck.GgridReference.Converters.DmsConverter;
import com.luck.GgridReference.Converters.MgrsNad27Converter;
import com.luck.GgridReference.Converters.SwissGrid;
import com.luck.GgridReference.Converters.UtmFormatter;
import com.luck.GgridReference.MapOverlays.TrackOverlay;
import com.luck.GgridReference.coordinates.projection.ProjectedPoint;
import com.luck.GgridReference.coordinates.projection.ProjectionTransformer;
import com.luck.LorbeNo.LiveView.SandboxPluginService;
import com.luck.LorbeNo.Wearable.LaunchRequestServiceConnector;
import com.luck.LorbeNo.Wearable.StartActivityServiceConnector;
import com.luck.LorbeNo.Wearable.ViewCoordinateServiceConnector;
import com.luck.LorbeNo.Wearable.WatchActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.sonyericsson.extras.liveview.plugins.LiveView;
import com.sonyericsson.extras.liveview.smartwatch.SmartWatchExtensionService;
import com.sonyericsson.extras.liveview.smartwatch.a_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/** The main screen, created behind the licence dialog and driven through its menu, buttons and fixes. */
@RunWith(RobolectricTestRunner.class)
public class ViewCoordinateTest {
	/** Caister water tower, the OS worked example (ETRS89 = WGS84 here). */
	static final double LAT = 52 + 39 / 60.0 + 28.8282 / 3600, LON = 1 + 42 / 60.0 + 57.8663 / 3600;
	/**
	 * The same point on the OSGB36 datum, as the screen must show it in that mode; compared within
	 * 0.00005 and 0.00008 degrees.
	 */
	static final double OSGB_LAT = 52 + 39 / 60.0 + 27.2531 / 3600, OSGB_LON = 1 + 43 / 60.0 + 4.5177 / 3600;

	private final Context app = RuntimeEnvironment.getApplication();
	private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	private final AppPreferences settings = new AppPreferences(app);
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * controller and screen belong to the latest start() and are what close() tears down.
	 */
	private ActivityController<ViewCoordinate> controller;
	private ViewCoordinate screen;

	/**
	 * Runs before each test. GPS is enabled so the screen finds a provider, and AsyncTasks run
	 * inline so their results are in place once the looper idles. Grid precision 6 gives
	 * references such as TG514131: two letters, then three easting and three northing digits.
	 * Distances are in metres, updates come every 1000 ms, and on-screen help is off so it does
	 * not take the first BACK press.
	 */
	@Before
	public void gpsOn() {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		settings.setGridPrecision(6);
		settings.setDistanceUnit(DistanceUnit.m);
		settings.setUpdateInterval(1000);
		help(false);
	}

	/**
	 * Written with commit, which is synchronous, so the value is stored before the screen reads it
	 * at start.
	 */
	private void help(boolean on) {
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(AppPreferences.KEY_HELP_ENABLED, on).commit();
	}

	/**
	 * The default time zone is process wide, so a test that changes it would affect the next one.
	 * The screen is torn down only while still alive, because some tests already destroy it
	 * themselves.
	 */
	@After
	public void close() {
		TimeZone.setDefault(zone);
		if (controller != null && !screen.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Advances the main looper's clock by the given time and runs every task that comes due, which
	 * the screen's timers and delayed posts need.
	 */
	static void waitMillis(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * setup takes the activity through create, start and resume; the idle then runs what those
	 * steps posted.
	 */
	private ViewCoordinate start(Intent intent) {
		controller = Robolectric.buildActivity(ViewCoordinate.class, intent).setup();
		screen = controller.get();
		idle();
		return screen;
	}

	private ViewCoordinate start() {
		return start(new Intent(app, ViewCoordinate.class));
	}

	static Location fix(LocationManager locations, double lat, double lon) {
		// The one-second wait keeps consecutive fixes at least the 1000 ms update interval apart.
		waitMillis(1000);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// Accuracy 5, altitude 20 and speed 10 are what the tests expect to read as "5 m", "20 m"
		// and "10 m/s". Both time stamps come from the current clocks.
		location.setAccuracy(5);
		location.setAltitude(20);
		location.setSpeed(10);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(location);
		idle();
		return location;
	}

	private Location fix(double lat, double lon) {
		return fix(locations, lat, lon);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Picks an options menu entry by its title, as a tap on it does. */
	static void menu(android.app.Activity activity, String title) {
		Menu menu = shadowOf(activity).getOptionsMenu();
		// Titles must match exactly; if none does, the test fails with that title.
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				// Feature id 0 is the options panel, as a real tap on an options item reports it.
				activity.onMenuItemSelected(0, menu.getItem(i));
				idle();
				return;
			}
		}
		fail(title);
	}

	private static void clickItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	/** Picks the input type in "Set target", types the text and presses OK. */
	private void typeTarget(int type, String target) {
		menu(screen, "Set target");
		// Type indexes as the tests use them: 0 MGRS, 1 MGRS on NAD27, 2 WGS84 decimal degrees, 3
		// UK grid reference.
		clickItem(type);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText(target);
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void aFixShowsPositionAccuracyAltitudeSpeedSatellitesAndSunTimes() throws Exception {
		// The zone is set before start so the screen computes sun times in it, matching the
		// calculator built below with the same zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
		start();
		// The start dialog stays open over the screen, yet later fixes still update the screen.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("locating...", text(R.id.tvCoordinate));
		assertTrue(text(R.id.tvTarget).contains("not set"));

		// Three satellites: two used in the fix, with 30 and 40 dB-Hz, and one unused, with 10.
		// The expected 35 is the mean of the two used ones; averaging all three would give about
		// 26.7.
		shadowOf(locations).simulateGnssStatus(new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 30, 45, 90, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 2, 40, 45, 90, true, true, true, false, 0, false, 0)
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 3, 10, 5, 90, false, false, false, false, 0, false, 0)
				.build());
		idle();
		assertEquals("SNR 35 dB-Hz", text(R.id.tvViewCoordinateSnr));

		fix(LAT, LON);
		assertEquals("TG514131", text(R.id.tvCoordinate));
		// "2 satellites" is the count used in the fix from the status sent above.
		assertEquals("5 m from 2 satellites", text(R.id.tvAccuracy));
		assertEquals("20 m", text(R.id.tvAltitude));
		assertEquals("10 m/s", text(R.id.tvGPSSpeed));
		// Each unit change needs a new fix to redraw. 10 m/s is 36 km/h (times 3.6) and 22.37 mi/h
		// (times 3600 / 1609.344).
		settings.setDistanceUnit(DistanceUnit.km);
		fix(LAT, LON);
		assertEquals("36 km/h", text(R.id.tvGPSSpeed));
		settings.setDistanceUnit(DistanceUnit.mi);
		fix(LAT, LON);
		assertEquals("22.37 mi/h", text(R.id.tvGPSSpeed));

		// Sunrise and sunset of today in the phone's time zone, as "k:m".
		SunriseSunsetCalculator sun = new SunriseSunsetCalculator(
				new com.luckycatlabs.sunrisesunset.dto.Location(LAT, LON), "Pacific/Honolulu");
		// k is the hour from 1 to 24 and m the minute with no leading zero, so a 6:05 sunrise
		// reads "6:5".
		SimpleDateFormat format = new SimpleDateFormat("k:m");
		assertEquals(format.format(sun.getOfficialSunriseCalendarForDate(Calendar.getInstance()).getTime()),
				text(R.id.tvSunrise));
		assertEquals(format.format(sun.getOfficialSunsetCalendarForDate(Calendar.getInstance()).getTime()),
				text(R.id.tvSunset));
	}

	@Test
	public void changeDatumShowsThePositionInEachSystem() {
		start();
		fix(LAT, LON);
		ProjectedPoint utm = ProjectionTransformer.transform(LON, LAT, "+proj=longlat +ellps=WGS84 +datum=WGS84 +no_defs",
				"+proj=utm +zone=31 +datum=WGS84 +units=m +no_defs");
		String[] dms = DmsConverter.toDms(LAT, LON);
		// Picks items 0 to 9 of "Change datum", one per pass, and checks each against its own
		// converter or fixed text. The last pick, item 9, is UTM and must stay stored.
		for (int item = 0; item < 10; item++) {
			menu(screen, "Change datum");
			clickItem(item);
			String[] lines = text(R.id.tvCoordinate).split("\n");
			switch (item) {
				case 0: assertEquals("TG514131", lines[0]); break;
				case 1: assertEquals("TG51B", lines[0]); break;
				case 2:
					// Item 2 shows OSGB36 latitude and longitude, one per line.
					assertEquals(OSGB_LAT, Double.parseDouble(lines[0]), 0.00005);
					assertEquals(OSGB_LON, Double.parseDouble(lines[1]), 0.00008);
					break;
				case 3: assertEquals((float) LAT + "\n" + (float) LON, text(R.id.tvCoordinate)); break;
				case 4:
				case 5:
					// Items 4 and 5 start with grid zone 31U, then easting and northing inside the
					// 100 km square. These are the UTM metres mod 100000, allowed 1.5 m off.
					assertTrue(lines[0], lines[0].startsWith("31U"));
					String[] digits = lines[1].split(" ");
					assertEquals(utm.x % 100000, Integer.parseInt(digits[0]), 1.5);
					assertEquals(utm.y % 100000, Integer.parseInt(digits[1]), 1.5);
					break;
				case 6: assertEquals("JO02up", lines[0]); break;
				case 7: assertEquals(SwissGrid.format(LAT, LON, "\n"), text(R.id.tvCoordinate)); break;
				case 8: assertEquals(dms[0] + "\n" + dms[1], text(R.id.tvCoordinate)); break;
				// Item 9 shows the zone alone, then full easting and northing in metres, allowed 1
				// m off.
				default:
					assertEquals("31U", lines[0]);
					String[] metres = lines[1].split(" ");
					assertEquals(utm.x, Double.parseDouble(metres[0]), 1);
					assertEquals(utm.y, Double.parseDouble(metres[1]), 1);
			}
		}
		assertEquals(CoordinateFormat.UTM, settings.getCoordinateSystem());
	}

	@Test
	public void osgb36IsConvertedForItsOwnFixAndNad27ComesFromSettings() {
		// The stored OSGB36 choice must apply from the first fix, with no menu pick.
		settings.setCoordinateSystem(CoordinateFormat.OSGB36);
		start();
		fix(LAT, LON);
		String[] lines = text(R.id.tvCoordinate).split("\n");
		assertEquals(OSGB_LAT, Double.parseDouble(lines[0]), 0.00005);
		assertEquals(OSGB_LON, Double.parseDouble(lines[1]), 0.00008);
		// Destroyed here so the next start builds a fresh screen that reads the NAD27 setting;
		// close() then handles only the second screen.
		controller.destroy();

		settings.setCoordinateSystem(CoordinateFormat.MGRS_NAD27);
		start();
		fix(39.224, -98.542);
		assertEquals(MgrsNad27Converter.toMgrs(39.224, -98.542), text(R.id.tvCoordinate));
	}

	@Test
	public void typedTargetsGiveDistanceAndBearing() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The orientation sensor is registered before start so the screen can listen to it for the
		// compass.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		start();
		Location here = fix(51.5, -0.12);
		// The waypoint list button stays hidden while no target is set.
		assertEquals(View.GONE, screen.findViewById(R.id.btnWaypointDialog).getVisibility());

		// The first target, in WGS84, is due east.
		typeTarget(2, "51.5, -0.1");
		Location east = new Location("");
		east.setLatitude(51.5);
		east.setLongitude(-0.1);
		assertEquals(new DistanceFormatter(here.distanceTo(east), app).format(), text(R.id.tvTargetDistance));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnWaypointDialog).getVisibility());
		// Sends azimuth 10 from the sensor. The compass adds the magnetic declination at the fix
		// position to get a true heading. Mils are degrees times 17.78, so due east, 90 degrees,
		// reads 1600.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {10, 0, 0}).build());
		assertEquals("90\u00b0 E", text(R.id.tvWaypointBearingDigital));
		assertEquals("1600", text(R.id.tvWaypointBearingMils));
		float heading = 10 + new GeomagneticField(51.5f, -0.12f, 20, System.currentTimeMillis()).getDeclination();
		assertEquals(Math.round(heading) + "\u00b0 N", text(R.id.tvCompassDigital));
		assertEquals(text(R.id.tvCompassDigital), text(R.id.tvCompassDigitalSmall));
		assertEquals(String.format("%.0f", heading * 17.78), text(R.id.tvCompassMils));

		// MGRS 1.1 km north, then MGRS on NAD27 and a UK grid reference 2.2 km north.
		typeTarget(0, new UtmFormatter().format(51.51, -0.12));
		// 0.01 degrees of latitude is about 1112 m and 0.02 degrees about 2224 m; the NAD27 target
		// may be 3 m off.
		assertEquals("1112 m", text(R.id.tvTargetDistance));
		typeTarget(1, MgrsNad27Converter.toMgrs(51.52, -0.12));
		assertEquals(2224, Integer.parseInt(text(R.id.tvTargetDistance).replace(" m", "")), 3);
		typeTarget(3, "TQ 30047 80429");
		assertNotEquals("2224 m", text(R.id.tvTargetDistance));

		// Text that does not parse shows a toast and adds no entry: four valid targets, four
		// entries.
		typeTarget(3, "not a place");
		assertEquals("Incorrect target has been set", ShadowToast.getTextOfLatestToast());
		assertEquals(4, screen.waypointLocations.size());
	}

	@Test
	public void aTargetWestOfNorthShowsItsTrueBearing() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(orientation);
		start();
		fix(55.9486, -3.1999);
		typeTarget(2, "55.95, -3.204");
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {10, 0, 0}).build());
		// bearingToTarget is negative for a target west of north, so the expected text adds 360.
		// Here the target is roughly 59 degrees west of north, so it shows near 301 degrees NW.
		float bearing = screen.bearingToTarget + 360;
		assertEquals(Math.round(bearing) + "\u00b0 NW", text(R.id.tvWaypointBearingDigital));
		assertEquals(String.format("%.0f", bearing * 17.78), text(R.id.tvWaypointBearingMils));
	}

	@Test
	public void copySettingsAndOfflineMapsMenusHandOn() {
		start();
		fix(LAT, LON);
		menu(screen, "Copy");
		assertEquals("TG514131", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Copied", ShadowToast.getTextOfLatestToast());
		menu(screen, "Settings");
		assertEquals(ViewSettingsNew.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The offline-maps entry hands the downloader the current map area as a "boundingBox"
		// extra.
		menu(screen, "Download offline maps");
		Intent download = shadowOf(screen).getNextStartedActivity();
		assertEquals(ViewTileDownloader.class.getName(), download.getComponent().getClassName());
		assertNotNull(download.getParcelableExtra("boundingBox"));
	}

	/** Stores a waypoint set with the given points (lat, lon pairs) and returns its id. */
	static int storeSet(Context context, String name, double... latLon) {
		WaypointData set = new WaypointData();
		set.name = name;
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		// Degrees become microdegree ints by truncation. The array holds pairs, so an odd length
		// would read past its end.
		for (int i = 0; i < latLon.length; i += 2) {
			points.add(new GeoPoint((int) (latLon[i] * 1E6), (int) (latLon[i + 1] * 1E6)));
		}
		set.setPoints(points);
		// The id returned by insertWaypoint is narrowed to int for the intent extra.
		return (int) new WaypointDatabase(context).insertWaypoint(set);
	}

	private Intent showWaypoints(int id) {
		// Opens the screen in its show-waypoints mode for the stored set with this id.
		return new Intent(app, ViewCoordinate.class).putExtra("get", "ShowWaypoints").putExtra("WaypointId", id);
	}

	@Test
	public void shownWaypointsLoadOnTheFirstFixOrWhenForced() {
		int id = storeSet(app, "Walk", 51.5, -0.12, 51.501, -0.12, 51.502, -0.12);
		start(showWaypoints(id));
		// With a set given, the screen waits behind a dialog until the first fix before it loads
		// the points.
		AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(wait.isShowing());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnWaypointDialog).getVisibility());
		fix(51.5, -0.12);
		assertFalse(wait.isShowing());
		assertEquals(3, screen.waypointMarkers.size());
		// Loading on the fix closes the wait dialog and puts one entry per point in each of the
		// three lists.
		assertEquals(3, screen.osmWaypointOverlay.getItems().size());
		assertEquals(3, screen.waypointLocations.size());
		controller.destroy();

		start(showWaypoints(id));
		// The positive button forces the load without waiting for a fix.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(3, screen.waypointMarkers.size());
		assertEquals("loading 3 of 3", shadowOf(screen.loadingDialog).getMessage().toString());
		// With no fix yet, a tap on marker 0 leaves nothing selected, so the index stays -1.
		screen.uiHandler.obtainMessage(com.luck.GgridReference.MapOverlays.MarkerOverlay.TAP, 0, 0).sendToTarget();
		idle();
		assertEquals(-1, screen.selectedWaypointIndex);
	}

	@Test
	public void longSetsKeepOnlyMarkersFiftyMetresApart() {
		// 120 points 0.0001 degrees (about 11.1 m) apart. Kept markers must be at least 50 m
		// apart, so every fifth point stays, 55.6 m on from the last kept one: indexes 0, 5 and so
		// on up to 115, 24 in all.
		double[] points = new double[240];
		for (int i = 0; i < 120; i++) {
			points[2 * i] = 51.5 + i * 0.0001;
			points[2 * i + 1] = -0.12;
		}
		start(showWaypoints(storeSet(app, "Long", points)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(24, screen.waypointLocations.size());
		assertEquals(24, screen.waypointMarkers.size());
		assertTrue(ShadowToast.showedToast("Not all waypoint being displayed\nTo improve performance only waypoint "
				+ "from every 50 meters are being displayed."));
		// After loading, the map has left the widest zoom level.
		assertTrue(((MapView) screen.findViewById(R.id.GPSmapview)).getZoomLevel() > 1);
	}

	@Test
	public void aWaypointPickedFromTheListOrTheMapBecomesTheTargetAndTheNextFollowsWhenNear() {
		settings.setAutoAdvanceEnabled(true);
		settings.setAutoAdvanceDistance(30);
		start(showWaypoints(storeSet(app, "Walk", 51.5, -0.12, 51.501, -0.12, 51.502, -0.12)));
		Location here = fix(51.4995, -0.12);

		// The list is a separate activity given the three points and the current fix; its "Index"
		// result picks the target.
		screen.findViewById(R.id.btnWaypointDialog).performClick();
		Intent list = shadowOf(screen).getNextStartedActivity();
		assertEquals(WaypointDialog.class.getName(), list.getComponent().getClassName());
		assertEquals(3, ((ArrayList<?>) list.getSerializableExtra("WaypointData")).size());
		assertEquals(here.getLatitude(), ((Location) list.getParcelableExtra("CurrentLocation")).getLatitude(), 0);
		shadowOf(screen).receiveResult(list, android.app.Activity.RESULT_OK, new Intent().putExtra("Index", 2));
		idle();
		assertEquals(com.luck.GgridReference.Converters.CoordinateFormatter.format(app, screen.waypointLocations.get(2)),
				text(R.id.tvTarget));
		assertEquals(2, screen.selectedWaypointIndex);

		// A tap on the first marker: the marker overlays send its index to the screen.
		screen.uiHandler.obtainMessage(com.luck.GgridReference.MapOverlays.MarkerOverlay.TAP, 0, 0).sendToTarget();
		idle();
		assertEquals(0, screen.selectedWaypointIndex);
		// From 51.4995 to waypoint 0 at 51.5 is 0.0005 degrees of latitude, about 56 m.
		assertEquals("56 m", text(R.id.tvTargetDistance));

		// Within 30 m of the next waypoint it becomes the target.
		fix(51.5008, -0.12);
		assertEquals(1, screen.selectedWaypointIndex);
		// Waypoint 1 at 51.501 is 0.0002 degrees, about 22 m, from this fix, inside the 30 m
		// radius, so it is now the target.
		assertEquals("22 m", text(R.id.tvTargetDistance));
	}

	@Test
	public void mapButtonsChangeTheMaps() throws Exception {
		// Buttons are tapped in turn, and several checks depend on earlier taps; for example, the
		// map switch moves the compass to the second map.
		start();
		fix(51.5, -0.12);
		MapView google = (MapView) screen.findViewById(R.id.GPSmapview);
		screen.findViewById(R.id.btnMapMode).performClick();
		// Map mode item 1 is satellite.
		clickItem(1);
		assertTrue(CoordinateFromMapTest.satellite(google));

		View panel = screen.findViewById(R.id.flingScrollViewer);
		screen.findViewById(R.id.btnMapToggle).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		screen.findViewById(R.id.btnGpsOsmMapToggle).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		screen.findViewById(R.id.btnMapCompass).performClick();
		assertFalse(screen.compassOverlay.isCompassEnabled());
		screen.findViewById(R.id.btnMapCompass).performClick();
		assertTrue(screen.compassOverlay.isCompassEnabled());

		// With the location lock tapped, a fix 0.1 degrees north leaves the map centre at 51.5
		// degrees, 51500000 microdegrees.
		screen.findViewById(R.id.btnLocationLock).performClick();
		fix(51.6, -0.12);
		assertEquals(51500000, google.getMapCenter().getLatitudeE6());

		// Switching shows the second map, stores map mode 1 and moves the compass to that map.
		screen.findViewById(R.id.btnMapSwitch).performClick();
		assertEquals(1, ((android.widget.ViewSwitcher) screen.findViewById(R.id.vsMapSwitch)).getDisplayedChild());
		assertEquals(1, settings.getMapMode());
		assertFalse(screen.compassOverlay.isCompassEnabled());
		assertTrue(screen.osmCompassOverlay.isCompassEnabled());

		screen.findViewById(R.id.btnGpsOsmMapMode).performClick();
		// The second map's mode button turns off its data connection, so that map draws only tiles
		// it already has.
		assertFalse(screen.osmMapView.useDataConnection());

		screen.findViewById(R.id.btnLightControl).performClick();
		// The first tap sets full brightness, 1. The second sets a negative value, which the
		// window treats as no override.
		assertEquals(1f, screen.getWindow().getAttributes().screenBrightness, 0);
		screen.findViewById(R.id.btnLightControl).performClick();
		assertTrue(screen.getWindow().getAttributes().screenBrightness < 0);
	}

	@Test
	public void helpShowsAtStartBackHidesItAndTheMenuShowsItAgain() {
		// Help is enabled before start, so the overlay shows as the screen opens.
		help(true);
		start();
		assertTrue(screen.helpOverlay.getState().isShowing());
		// BACK is consumed by hiding help, and the screen does not close.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(screen.helpOverlay.getState().isShowing());
		assertFalse(screen.isFinishing());
		menu(screen, "Show on screen help");
		assertTrue(screen.helpOverlay.getState().isShowing());
	}

	/** Serves MyTracks' recording service to the screen's bind and returns it. */
	static TrackRecordingService serveMyTracks() {
		// Registers the service's binder for an intent to this component, so when the screen binds
		// to it, it gets this binder.
		Intent myTracks = new Intent().setComponent(new android.content.ComponentName("com.google.android.maps.mytracks",
				"com.google.android.apps.mytracks.services.TrackRecordingService"));
		TrackRecordingService service = Robolectric.setupService(TrackRecordingService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				myTracks, myTracks.getComponent(), service.onBind(myTracks));
		return service;
	}

	@Test
	public void theRecordedTrackIsDrawnAndBackWhileRecordingAsksToStop() throws Exception {
		TrackRecordingService service = serveMyTracks();
		start();
		View record = screen.findViewById(R.id.btnRecording);
		assertEquals(View.VISIBLE, record.getVisibility());
		// Tapping record starts a recording in the bound service; the two fixes 0.001 degrees
		// apart give the track something to draw.
		record.performClick();
		idle();
		fix(51.5, -0.12);
		fix(51.501, -0.12);
		Thread.sleep(700);
		waitMillis(1000);
		TrackOverlay track = null;
		// The track is found by its type among the first map's overlays; the second map holds its
		// own track overlay.
		for (Object overlay : screen.mapView.getOverlays()) {
			if (overlay instanceof TrackOverlay) {
				track = (TrackOverlay) overlay;
			}
		}
		assertNotNull(track);
		assertTrue(screen.osmMapView.getOverlays().contains(screen.osmTrackOverlay));

		// BACK while recording asks before leaving. Confirming stops the recording, removes the
		// track overlay and finishes the screen.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stop recording?", shadowOf(stop).getMessage().toString());
		stop.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(((com.google.android.apps.mytracks.a.a_2) com.google.android.apps.mytracks.a.a_2.a_3
				.a(service.onBind(null))).b());
		assertFalse(screen.mapView.getOverlays().contains(track));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void backLeavesWhenMyTracksIsBoundButNotRecording() throws Exception {
		serveMyTracks();
		start();
		screen.findViewById(R.id.btnRecording).performClick();
		idle();
		// MyTracks itself stops the recording; the screen stays bound.
		screen.recordingButton.getTrackService().d();
		// Sent as a down and then an up, as a real key press arrives. With nothing recording, the
		// screen finishes without asking.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theTargetAndZoomComeBackAfterTheScreenIsRebuilt() {
		start(showWaypoints(storeSet(app, "Walk", 51.5, -0.12, 51.501, -0.12)));
		fix(51.4995, -0.12);
		// Selects waypoint 1 through a marker tap and sets zoom 12 before the screen is rebuilt.
		screen.uiHandler.obtainMessage(com.luck.GgridReference.MapOverlays.MarkerOverlay.TAP, 1, 0).sendToTarget();
		idle();
		screen.mapController.setZoom(12);
		// recreate goes through saved instance state, and the controller now holds a new activity,
		// so screen is read again.
		controller.recreate();
		screen = controller.get();
		idle();
		assertEquals(1, screen.selectedWaypointIndex);
		assertEquals(51.501, screen.targetLatitude, 1e-6);
		assertEquals(2, screen.waypointMarkers.size());
		// A later fix must not reset the restored zoom.
		fix(51.4995, -0.12);
		assertEquals(12, screen.mapView.getZoomLevel());
	}

	/** The phone's watch connector answers the screen's binding. */
	private void phoneConnectorIsBindable() {
		// The service is created and its binder is handed to any bind aimed at this component.
		ViewCoordinateServiceConnector connector = Robolectric.buildService(ViewCoordinateServiceConnector.class)
				.create().get();
		Intent bind = new Intent(app, ViewCoordinateServiceConnector.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				bind, bind.getComponent(), connector.onBind(bind));
	}

	@Test
	public void openAppFromTheWatchOpensTheScreenWhichSendsItsValuesToTheWatch() {
		// The watch screen and the launch connector are created in the same test process as the
		// phone side.
		ActivityController<WatchActivity> watch = Robolectric.buildActivity(WatchActivity.class).setup();
		Robolectric.buildService(LaunchRequestServiceConnector.class).create();
		phoneConnectorIsBindable();
		idle();

		GoogleApiClient watchClient = new GoogleApiClient.Builder(app).addApi(Wearable.l).build();
		watchClient.b();
		// The "/open-app" message must make the phone start ViewCoordinate with "get" set to
		// "AndroidWear".
		Wearable.c.sendMessage(watchClient, Wearable.d.a(watchClient).a().b().get(0).a(), "/open-app", new byte[0]);
		idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ViewCoordinate.class.getName(), opened.getComponent().getClassName());
		assertEquals("AndroidWear", opened.getStringExtra("get"));

		start(opened);
		// Opened this way, the screen shows a connecting dialog that must be closed 1500 ms after
		// the fix.
		Dialog connecting = ShadowAlertDialog.getLatestDialog();
		assertTrue(connecting.isShowing());
		fix(LAT, LON);
		waitMillis(1500);
		assertFalse(connecting.isShowing());
		TextView shown = (TextView) watch.get().findViewById(com.luck.LorbeNo.R.id.tvCoordinate);
		assertEquals("TG514131", shown.getText().toString());

		// In the background the screen keeps sending and says so in a notification.
		controller.pause();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 on channel "grid"; resuming clears every notification.
		Notification running = shadowOf(notifications).getNotification(0);
		assertEquals("grid", running.getChannelId());
		assertNotNull(running.getSmallIcon());
		controller.resume();
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());
	}

	@Test
	public void connectToTheWatchOpensTheWatchScreenWhichShowsTheNextFix() {
		Robolectric.buildService(StartActivityServiceConnector.class).create();
		phoneConnectorIsBindable();
		start();
		// 600 ms after the menu pick, the watch screen has been started.
		menu(screen, "Connect to Android Wear Watch");
		waitMillis(600);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WatchActivity.class.getName(), opened.getComponent().getClassName());

		// The watch screen is built from that intent and must show the grid reference of the next
		// fix.
		ActivityController<WatchActivity> watch = Robolectric.buildActivity(WatchActivity.class, opened).setup();
		fix(LAT, LON);
		waitMillis(1500);
		TextView shown = (TextView) watch.get().findViewById(com.luck.LorbeNo.R.id.tvCoordinate);
		assertEquals("TG514131", shown.getText().toString());
	}

	@Test
	public void theValuesReachTheLiveViewPlugInAndTheSmartWatch() throws Exception {
		// Both switches are stored before the services are created and bound, and before start.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(AppPreferences.KEY_SANDBOX_ENABLED, true)
				.putBoolean(AppPreferences.KEY_SMART_WATCH_ENABLED, true).commit();
		SandboxPluginService plugIn = Robolectric.buildService(SandboxPluginService.class).create().get();
		SmartWatchExtensionService smartWatch = Robolectric.buildService(SmartWatchExtensionService.class).create().get();
		Intent toPlugIn = new Intent(app, SandboxPluginService.class);
		Intent toWatch = new Intent(app, SmartWatchExtensionService.class);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				toPlugIn, toPlugIn.getComponent(), plugIn.onBind(toPlugIn));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				toWatch, toWatch.getComponent(), smartWatch.onBind(toWatch));
		start();
		fix(LAT, LON);
		// The watch extension receives each value as text, in the same form as on screen.
		assertEquals("TG514131", smartWatch.getShown(a_2.a_3.ACTION_SET_GRID));
		assertEquals("5 m", smartWatch.getShown(a_2.a_3.ACTION_SET_ACCURACY));
		assertEquals("10 m/s", smartWatch.getShown(a_2.a_3.ACTION_SET_SPEED));
		assertEquals(text(R.id.tvSunrise), smartWatch.getShown(a_2.a_3.ACTION_SET_SUNRISE));
		// The map file name arrives later than the other values, so it is checked after a real
		// delay and a looper delay.
		Thread.sleep(700);
		waitMillis(1000);
		assertNotNull(smartWatch.getShown(a_2.a_3.ACTION_SET_MAP_FILE_NAME));
		LiveView liveView = new LiveView();
		// The plug-in is started only after the fix. 6000 ms later its text must have the grid
		// reference on the first line and the accuracy labelled "Accy.:".
		plugIn.startPlugin(liveView, 7);
		waitMillis(6000);
		assertTrue(liveView.getText(), liveView.getText().startsWith("TG514131\n"));
		assertTrue(liveView.getText(), liveView.getText().contains("Accy.:5 m"));
		// Tearing down the screen must unregister its location listener.
		controller.pause().stop().destroy();
		assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(screen.locationListener));
	}

	@Test
	public void withoutAProviderTheScreenSaysSoAndANetworkFixIsLabelled() {
		// With all three providers off, the start dialog says that no provider was found.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
		start();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("No location provider detected."));
		controller.destroy();

		// With only the network provider on, a fix with no altitude is labelled as from network,
		// and altitude reads "not available".
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		start();
		waitMillis(1000);
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(LAT);
		network.setLongitude(LON);
		network.setAccuracy(50);
		network.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locations).simulateLocation(network);
		idle();
		assertTrue(text(R.id.tvAccuracy), text(R.id.tvAccuracy).startsWith("50 m from network."));
		assertEquals("not available", text(R.id.tvAltitude));
	}

	@Test
	public void theEtaShowsOnTheSecondScreenOfThePanel() {
		start();
		fix(51.5, -0.12);
		// The target is 0.0135 degrees north of the fix. The first fix gives a position to measure
		// from; the second shows that the ETA stays empty on the panel's first screen.
		typeTarget(2, "51.5135, -0.12");
		fix(51.5, -0.12);
		assertEquals("", text(R.id.tvEtaMinutes));

		long time = SystemClock.uptimeMillis();
		View panel = screen.findViewById(R.id.flingScrollViewer);
		// A swipe from x 250 to 100 over 30 ms moves the panel to its second screen, where the
		// next fix fills in the ETA.
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 250, 20, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 200, 20, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, 120, 20, 0));
		panel.dispatchTouchEvent(MotionEvent.obtain(time, time + 30, MotionEvent.ACTION_UP, 100, 20, 0));
		fix(51.5, -0.12);
		// 1501 m at 10 m/s.
		assertEquals("2:30", text(R.id.tvEtaMinutes));
		// tvEta holds a clock time in HH:mm:ss form.
		assertTrue(text(R.id.tvEta).matches("\\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void cancellingTheWatchConnectionStopsWaitingForIt() {
		phoneConnectorIsBindable();
		start();
		menu(screen, "Connect to Android Wear Watch");
		AlertDialog connecting = ShadowAlertDialog.getLatestAlertDialog();
		// The menu pick binds the watch connector at once, before the dialog is answered.
		assertTrue(screen.wearBound);
		// Cancel must unbind the connection and close the dialog, checked after 1500 ms.
		connecting.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitMillis(1500);
		assertFalse(screen.wearBound);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections()
				.contains(screen.wearConnection));
		assertFalse(connecting.isShowing());
	}
}
