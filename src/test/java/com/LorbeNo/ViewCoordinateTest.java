/*
 * Robolectric tests that drive ViewCoordinate as a user would. Each test opens the screen behind
 * the refused-licence dialog, feeds GPS fixes through the shadow location manager, and makes
 * choices through RoboMenu and list dialogs. It then checks text views, overlays, stored
 * preferences and what the watch services received. Shared helpers keep the steps in order: fix
 * lets virtual time pass before each location, menu rebuilds the options menu for each pick,
 * target runs Set target through its input dialog, and bindable serves an in-process service for a
 * component name. Teardown waits for the screen's timer and destroys any screen a test left alive.
 */
package com.LorbeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.LorbeNo.LiveView.SandboxPluginService;
import com.google.android.apps.mytracks.a.a_2;
import com.google.android.apps.mytracks.services.TrackRecordingService;
import com.google.android.maps.GeoPoint;
import com.luck.GgridReference.MapOverlays.TrackOverlay;
import com.luck.GgridReference.AppPreferences;
import com.luck.GgridReference.CoordinateFormat;
import com.luck.GgridReference.Converters.CoordinateConverter;
import com.luck.GgridReference.WaypointData;
import com.luck.GgridReference.WaypointDatabase;
import com.sonyericsson.extras.liveview.plugins.LiveView;
import com.sonyericsson.extras.liveview.smartwatch.SmartWatchExtensionService;
import com.sonyericsson.extras.liveview.smartwatch.a_2.a_3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;

/** com.LorbeNo's coordinate screen, driven as a user would, behind the licence dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ViewCoordinateTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private SmartWatchExtensionService watch;
	private ActivityController<ViewCoordinate> controller;

	/** Location is allowed; the app's own watch service answers the binding it always makes. */
	@Before
	public void grantLocation() {
		// Both location permissions are granted before every test, because the screen's GPS fixes
		// depend on them.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// The watch service instance is kept so tests can read what the screen sent it through
		// getShown.
		watch = bindable(SmartWatchExtensionService.class, SmartWatchExtensionService.class.getName());
	}

	/** The screen's timer fires half a second after it starts: it runs within the test, then the screen closes. */
	@After
	public void close() throws InterruptedException {
		// Real time is slept rather than virtual time idled. The main looper is then idled so
		// whatever the timer posted runs before teardown.
		Thread.sleep(600);
		idle();
		// Some tests destroy the screen themselves, so teardown skips a screen that is already
		// destroyed.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the screen as a device would, drawing the OSM map (whose bounds osmdroid takes from its last frame), until the condition holds. */
	private static void runUntil(ViewCoordinate screen, java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// At most 500 rounds of about 10 ms each, roughly 5 s, run before giving up silently. The
		// caller's assertions then report the failure.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			// Drawing needs a laid-out view, because Bitmap.createBitmap throws for a zero width
			// or height.
			if (screen.osmMapView.getWidth() > 0) {
				screen.osmMapView.draw(new Canvas(Bitmap.createBitmap(screen.osmMapView.getWidth(), screen.osmMapView.getHeight(), Bitmap.Config.ARGB_8888)));
			}
		}
	}

	/** Opens the screen; the refused licence's dialog is over it. */
	private ViewCoordinate open(Intent intent) {
		controller = Robolectric.buildActivity(ViewCoordinate.class, intent).setup();
		// The first shown dialog must be the licence refusal. Asserting its text pins down that
		// index 0 is that dialog before later dialogs are fetched as the latest.
		AlertDialog licence = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertTrue(licence.isShowing());
		assertEquals("This copy of the app is not licensed.", shadowOf(licence).getMessage().toString());
		idle();
		return controller.get();
	}

	private ViewCoordinate open() {
		return open(new Intent(app, ViewCoordinate.class));
	}

	/** A GPS fix, after the update interval (8 s) since the last one. */
	private void fix(double latitude, double longitude) {
		// Nine seconds of virtual time pass first, so consecutive fixes are never closer together
		// than the screen's update interval.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// An accuracy of 5 m is 0.005 km, which the watch test expects to see rounded as "0.01
		// km".
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		// Provider, accuracy, time and elapsed-realtime are all set, which is what Android's
		// Location.isComplete checks.
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	/** Picks a menu entry as the options menu gives it. */
	private static void menu(ViewCoordinate screen, String title) {
		// A fresh RoboMenu is filled on every call, so the entries come from the screen's current
		// state.
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getTitle().toString().equals(title)) {
				screen.onMenuItemSelected(0, item);
				idle();
				return;
			}
		}
		// A missing title fails the test instead of letting it go on without the intended choice.
		throw new AssertionError("no menu entry " + title);
	}

	private static void pick(int index) {
		// Clicks the indexed row of the most recent list dialog, then idles so the work its
		// handler posted runs.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	private static String shown(ViewCoordinate screen) {
		return screen.coordinateView.getText().toString();
	}

	@Test
	public void osGridFigureMenuChangesTheFiguresOfTheGridReferenceShown() {
		ViewCoordinate screen = open();
		fix(51.5007, -0.1246);
		// Twelve characters: TQ, the 100 km square letters, then a 5-digit easting 30269 and a
		// 5-digit northing 79640.
		assertEquals("TQ3026979640", shown(screen));

		menu(screen, "OS Grid Figure");
		// Row 2 is the six-figure choice: TQ302796 keeps the first three digits of 30269 and of
		// 79640, and the stored precision becomes 6.
		pick(2);
		assertEquals("TQ302796", shown(screen));
		assertEquals(6, new AppPreferences(app).getGridPrecision());
		// The chosen precision also applies to later fixes, not just to the reading shown when it
		// was picked.
		fix(51.5081, -0.0759);
		assertEquals("TQ336805", shown(screen));

		menu(screen, "OS Grid Figure");
		pick(0);
		// Row 0 gives one digit per axis: 336 and 805 from the previous reading become TQ38.
		assertEquals("TQ38", shown(screen));
	}

	@Test
	public void changeDatumShowsMgrsUtmAndOsgb36OfTheLatestFix() {
		ViewCoordinate screen = open();
		fix(51.5, -0.12);
		menu(screen, "Change datum");
		// Row 4 stores MGRUTM and shows zone and square on one line, then the 5-digit easting and
		// northing on the next.
		pick(4);
		assertEquals("30UXC\n99889 09362", shown(screen));
		assertEquals(CoordinateFormat.MGRUTM, new AppPreferences(app).getCoordinateSystem());

		menu(screen, "Change datum");
		// Row 9 shows UTM: zone 30U, then the full easting 699890 and northing 5709362 for the
		// same fix.
		pick(9);
		assertEquals("30U\n699890 5709362", shown(screen));

		// Row 2 is checked on a new fix against CoordinateConverter's own OSGB output for that
		// point, rather than against a fixed string.
		menu(screen, "Change datum");
		pick(2);
		fix(51.6, -0.12);
		CoordinateConverter osgb = new CoordinateConverter();
		osgb.convert(51.6, -0.12, 10);
		assertEquals(osgb.osgbLatitude + "\n" + osgb.osgbLongitude, shown(screen));
	}

	private static void target(ViewCoordinate screen, int type, String text) {
		menu(screen, "Set target");
		// type is the row in the Set target list. As the calls below use it, 0 takes MGRS text, 2
		// takes decimal latitude,longitude and 3 takes an OS grid reference.
		pick(type);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(input).getView()).setText(text);
		// The positive button applies the text, and idling then lets the screen update the target
		// fields, markers and waypoint list.
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void setTargetReadsEachInputTypeAndRefusesWhatItCannotRead() {
		ViewCoordinate screen = open();
		fix(51.5007, -0.1246);

		target(screen, 2, "51.5081,-0.0759");
		assertEquals(51.5081, screen.targetLatitude, 1e-9);
		// The distance from the fix to 51.5081,-0.0759 is shown with two decimals and a km unit.
		assertEquals("3.48 km", screen.targetDistanceView.getText().toString());
		assertEquals(1, screen.waypointMarkerOverlay.size());

		// 30UXC9988909362 is the MGRS reading shown for 51.5,-0.12 in the datum test, so the
		// target must land there to within 1e-4 degrees.
		target(screen, 0, "30UXC9988909362");
		assertEquals(51.5, screen.targetLatitude, 1e-4);
		assertEquals(-0.12, screen.targetLongitude, 1e-4);
		// Each accepted target adds one waypoint location, which makes two at this point.
		assertEquals(2, screen.waypointLocations.size());

		target(screen, 3, "TQ3026979640");
		assertEquals(51.5007, screen.targetLatitude, 1e-4);

		// The unreadable text only raises a toast. The count stays at 3, from the three accepted
		// targets, so the refused input added no waypoint.
		target(screen, 2, "north");
		assertEquals("Incorrect target has been set", ShadowToast.getTextOfLatestToast());
		assertEquals(3, screen.waypointLocations.size());
	}

	private static <T extends android.app.Service> T bindable(Class<T> type, String className) {
		// The service is created through its lifecycle, and its onBind binder is registered for
		// the component. Any bindService for that class name then reaches this instance.
		T service = Robolectric.setupService(type);
		Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), className));
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, intent.getComponent(), service.onBind(intent));
		return service;
	}

	@Test
	public void liveViewAndSmartWatchGetTheValuesShown() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppPreferences.KEY_SANDBOX_ENABLED, true)
				.putBoolean(AppPreferences.KEY_SMART_WATCH_ENABLED, true).commit();
		SandboxPluginService sandbox = bindable(SandboxPluginService.class, SandboxPluginService.class.getName());
		ViewCoordinate screen = open();
		fix(51.5007, -0.1246);

		// The SmartWatch service receives the grid reference and the 5 m accuracy as display text.
		assertEquals("TQ3026979640", watch.getShown(a_3.ACTION_SET_GRID));
		assertEquals("0.01 km", watch.getShown(a_3.ACTION_SET_ACCURACY));
		LiveView liveView = new LiveView();
		sandbox.startPlugin(liveView, 7);
		// After the plug-in starts, six seconds of virtual time are idled so it has produced its
		// screen text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertTrue(liveView.getText(), liveView.getText().contains("TQ3026979640"));
		controller.destroy();
		// Once the screen is destroyed, no location update listeners may remain registered.
		assertTrue(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void theCompassShowsTheHeadingAndTheTargetsTrueBearingAndBothGoToTheLiveView() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(AppPreferences.KEY_SANDBOX_ENABLED, true).commit();
		SandboxPluginService sandbox = bindable(SandboxPluginService.class, SandboxPluginService.class.getName());
		// An orientation sensor is added so the screen has one to listen to. Its first value is
		// the azimuth in degrees.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(orientation);
		ViewCoordinate screen = open();
		fix(55.9486, -3.1999);
		target(screen, 2, "55.95,-3.204");

		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {10, 0, 0}).build());
		// The expected heading is the magnetic azimuth of 10 plus the local declination at the
		// fix, which gives the true heading the screen must show.
		float heading = 10 + new GeomagneticField(55.9486f, -3.1999f, 0, System.currentTimeMillis()).getDeclination();
		DecimalFormat whole = new DecimalFormat("#");
		assertEquals(whole.format(heading) + "\u00b0 N", screen.compassDigitalView.getText().toString());
		// 17.78 is roughly 6400 / 360, the number of mils per degree; the result is rounded to a
		// whole number as the screen shows it.
		String mils = String.format("%.0f", heading * 17.78);
		assertEquals(mils, screen.compassMilsView.getText().toString());
		// The target lies west of north: its true bearing, not the signed one nor the one less the heading.
		String bearing = whole.format(screen.bearing + 360) + "\u00b0 NW";
		assertEquals(bearing, screen.waypointBearingDigitalView.getText().toString());
		// Here the bearing is negative, so adding 360 gives the true bearing shown. For example,
		// -60 would become 300.
		assertEquals(String.format("%.0f", (screen.bearing + 360) * 17.78), screen.waypointBearingMilsView.getText().toString());

		LiveView liveView = new LiveView();
		sandbox.startPlugin(liveView, 7);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertTrue(liveView.getText(), liveView.getText().contains("\n" + mils + "mils\n"));
		// After the down press, the plug-in's text holds the target bearing followed by its mils
		// on the next line.
		sandbox.pressButton("down", false, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(liveView.getText(), liveView.getText().contains(bearing + "\n" + screen.waypointBearingMilsView.getText()));

		// At Washington the declination (about -10.7°) takes azimuth 5 below north: the heading wraps to 0..360.
		fix(38.8895, -77.0353);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[] {5, 0, 0}).build());
		// 365 is 5 + 360. With a declination near -10.7, 5 + d is about -5.7, and adding 360 gives
		// about 354.3, the wrapped heading expected.
		heading = 365 + new GeomagneticField(38.8895f, -77.0353f, 0, System.currentTimeMillis()).getDeclination();
		assertEquals(whole.format(heading) + "\u00b0 N", screen.compassDigitalView.getText().toString());
		// The small mils view gets the wrapped heading too, about 354.3 × 17.78 ≈ 6300.
		assertEquals(String.format("%.0f", heading * 17.78), screen.compassMilsSmallView.getText().toString());
	}

	@Test
	public void mapButtonsSwitchTheMapsAndItsModes() {
		ViewCoordinate screen = open();
		// The switch button moves the switcher to child 1, where the OSM compass overlay starts
		// enabled; the compass button then turns it off.
		screen.mapSwitchButton.performClick();
		assertEquals(1, screen.mapSwitcher.getDisplayedChild());
		assertTrue(screen.osmCompassOverlay.isCompassEnabled());
		screen.mapCompassButton.performClick();
		assertFalse(screen.osmCompassOverlay.isCompassEnabled());
		// gpsOsmMapToggleButton hides the scroll viewer. After switching back to child 0,
		// mapToggleButton shows it again.
		screen.gpsOsmMapToggleButton.performClick();
		assertEquals(View.GONE, screen.flingScrollViewer.getVisibility());
		screen.mapSwitchButton.performClick();
		assertEquals(0, screen.mapSwitcher.getDisplayedChild());
		screen.mapToggleButton.performClick();
		assertEquals(View.VISIBLE, screen.flingScrollViewer.getVisibility());

		// With the lock button pressed once, a fix leaves the map centre at 0. Pressed again, the
		// next fix recentres it on latitude 51500000, which is 51.5 in millionths of a degree.
		screen.locationLockButton.performClick();
		fix(51.5, -0.12);
		assertEquals(0, screen.mapView.getMapCenter().getLatitudeE6());
		screen.locationLockButton.performClick();
		fix(51.5, -0.12);
		assertEquals(51500000, screen.mapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void theWatchServiceIsLetGoEvenWithBothOutputsOff() {
		// Opened directly without the open helper and with no watch preferences set, the screen
		// still binds the watch service and must unbind it on destroy.
		controller = Robolectric.buildActivity(ViewCoordinate.class).setup();
		idle();
		ViewCoordinate screen = controller.get();
		assertTrue(screen.smartWatchBound);
		controller.destroy();
		assertFalse(screen.smartWatchBound);
		// Exactly one service connection is unbound: the watch service's.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void theRecordedTrackIsDrawnAndBackWhileRecordingAsksAndYesStopsIt() throws Exception {
		// The track recording service is served in-process under the component name the screen
		// binds, so the recording button can reach it.
		Intent intent = new Intent().setComponent(new ComponentName("com.google.android.maps.mytracks",
				"com.google.android.apps.mytracks.services.TrackRecordingService"));
		TrackRecordingService service = Robolectric.setupService(TrackRecordingService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
		a_2 myTracks = a_2.a_3.a(service.onBind(intent));
		ViewCoordinate screen = open();
		assertEquals(View.VISIBLE, screen.recordingButton.getVisibility());
		screen.recordingButton.performClick();
		idle();
		assertTrue(myTracks.b());
		fix(51.5, -0.12);
		fix(51.501, -0.12);
		// The sleep and the idle give the screen time to put the track overlays on both maps,
		// which is checked next.
		Thread.sleep(700);
		idle();
		assertTrue(screen.mapView.getOverlays().contains(screen.trackOverlay));
		assertTrue(screen.osmMapView.getOverlays().contains(screen.osmTrackOverlay));
		// The overlay object is saved so that its removal from the map can be checked after
		// stopping.
		TrackOverlay track = screen.trackOverlay;

		// Back while recording asks before leaving. Yes stops the recording and takes the saved
		// track overlay off the map.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Stop recording?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(myTracks.b());
		assertFalse(screen.mapView.getOverlays().contains(track));
	}

	private Intent showWaypoints() {
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		// GeoPoint takes millionths of a degree, so 51500700 is 51.5007.
		points.add(new GeoPoint(51500700, -124600));
		points.add(new GeoPoint(51508100, -75900));
		points.add(new GeoPoint(51513800, -98400));
		WaypointData set = new WaypointData();
		set.name = "Walk";
		set.setPoints(points);
		new WaypointDatabase(app).insertWaypoint(set);
		// The extras ask the screen to show the stored set by the id that insertWaypoint left on
		// it.
		return new Intent(app, ViewCoordinate.class).putExtra("get", "ShowWaypoints").putExtra("WaypointId", set.id);
	}

	@Test
	public void launchedWaypointsWaitForTheFirstFix() throws Exception {
		ViewCoordinate screen = open(showWaypoints());
		// With no fix yet, the screen shows a waiting dialog and has loaded no waypoints.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		assertEquals(0, screen.waypointLocations.size());

		fix(51.5007, -0.1246);
		// The loop waits for the screen's loadingDialog to close; the wait dialog fetched earlier
		// is checked separately afterwards.
		runUntil(screen, () -> !screen.loadingDialog.isShowing());
		assertFalse(wait.isShowing());
		assertEquals(3, screen.waypointLocations.size());
		assertEquals(3, screen.waypointMarkerOverlay.size());
	}

	@Test
	public void aLongRouteKeepsAWaypointPerMarkerSoTheLastListedCanBeTheTarget() {
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		for (int i = 0; i < 100; i++) {
			// 100 points spaced 100 millionths of a degree apart run north from 51.5, ending at
			// 51.5099.
			points.add(new GeoPoint(51500000 + i * 100, -120000));
		}
		WaypointData set = new WaypointData();
		set.name = "Long";
		set.setPoints(points);
		new WaypointDatabase(app).insertWaypoint(set);
		// AsyncTasks run inline here, so the load started from the dialog finishes within the
		// click.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		ViewCoordinate screen = open(new Intent(app, ViewCoordinate.class).putExtra("get", "ShowWaypoints").putExtra("WaypointId", set.id));
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		fix(51.5, -0.12);
		// Of the 100 points, 20 get markers.
		assertEquals(20, screen.waypointMarkerOverlay.size());
		screen.waypointDialogButton.performClick();
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(asked, android.app.Activity.RESULT_OK,
				new Intent().putExtra("Index", ((ArrayList<?>) asked.getSerializableExtra("WaypointData")).size() - 1));
		// No refusal toast appears, so the chosen index resolved to a real waypoint.
		assertFalse(ShadowToast.showedToast("Incorrect target has been set"));
		// 51.5095 is point 95 (51.5 + 95 × 0.0001), not the route's end at 51.5099. So the last
		// listed entry is the last marker's waypoint.
		assertEquals(51.5095, screen.targetLatitude, 1e-9);
	}

	@Test
	public void forceLoadLoadsTheWaypointsWithoutAFix() throws Exception {
		ViewCoordinate screen = open(showWaypoints());
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		wait.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// loadingDialog may still be null early on, so it is checked before isShowing.
		runUntil(screen, () -> screen.loadingDialog != null && !screen.loadingDialog.isShowing() && screen.waypointLocations.size() > 0);
		assertEquals(3, screen.waypointLocations.size());
		assertFalse(wait.isShowing());
	}

	@Test
	public void waypointButtonListsTheWaypointsAndTheAnswerBecomesTheTarget() {
		ViewCoordinate screen = open();
		fix(51.5007, -0.1246);
		target(screen, 2, "51.5081,-0.0759");
		target(screen, 2, "51.5138,-0.0984");

		screen.waypointDialogButton.performClick();
		Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(WaypointDialog.class.getName(), asked.getComponent().getClassName());
		// The two targets set above are the listed waypoints, and the current location is sent
		// along with them.
		assertEquals(2, ((ArrayList<?>) asked.getSerializableExtra("WaypointData")).size());
		assertNotNull(asked.getParcelableExtra("CurrentLocation"));

		// Index 0 picks the first target that was set, 51.5081,-0.0759, which becomes the target
		// again.
		shadowOf(screen).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent().putExtra("Index", 0));
		assertEquals(0, screen.waypointIndex);
		assertEquals(51.5081, screen.targetLatitude, 1e-9);
	}
}
