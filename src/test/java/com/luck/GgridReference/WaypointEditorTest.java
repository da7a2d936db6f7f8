/*
 * Robolectric tests for AddWaypointsFromMap, an editor that builds a set of points from double
 * taps on either of its two map views, or from lines typed into a coordinates dialog, and stores
 * the set through WaypointDatabase. Static helpers do four jobs: open the editor with name and id
 * extras, synthesize a double tap, click an options menu item by its title, and type coordinates
 * in a chosen system. AsyncTasks run inline and the main looper is idled after each action, so
 * loads and posted UI updates have finished before the assertions read the editor's fields
 * directly. Database state persists within a test, which is how the tests check storing, editing
 * and cancelling.
 */
package com.luck.GgridReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.google.android.maps.GeoPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.osmdroid.util.BoundingBoxE6;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WaypointEditorTest {
	/** Big Ben. */
	static final double LAT = 51.500729, LON = -0.124625;

	/**
	 * Reads the application's preferences, so it sees the coordinate system that the dialog's
	 * spinner stores.
	 */
	private final AppPreferences settings = new AppPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void runTasksInline() {
		// Runs AsyncTask background work on the calling thread at once. Results the tasks post
		// back to the main looper still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	public static void idle() {
		// Runs everything queued on the paused main looper up to now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AddWaypointsFromMap open(String name, int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddWaypointsFromMap.class)
				.putExtra("WaypointName", name).putExtra("WaypointId", id);
		// setup takes the activity through create, start and resume. Idling afterwards lets any
		// load started there deliver its points before the editor is returned.
		AddWaypointsFromMap map = Robolectric.buildActivity(AddWaypointsFromMap.class, intent).setup().get();
		idle();
		return map;
	}

	static void doubleTap(View view) {
		// Time runs 1000, 1050, 1100, 1150: DOWN at the multiples of 100 and UP in between. That
		// gives two taps 100 ms apart at the view centre, all sharing downTime 1000.
		for (long time = 1000; time < 1200; time += 50) {
			int action = time % 100 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
			view.dispatchTouchEvent(MotionEvent.obtain(1000, time, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		}
		idle();
	}

	static void menu(AddWaypointsFromMap map, String title) {
		// A fresh menu each call; the activity inflates its items into it and the item whose title
		// matches is clicked.
		RoboMenu menu = new RoboMenu(map);
		map.onCreateOptionsMenu(menu);
		menu.findMenuItem(title).click();
	}

	/** Types lines into the coordinates dialog in the given system and applies them. */
	static void apply(AddWaypointsFromMap map, CoordinateFormat format, String text) {
		// The system is set before the dialog opens, so the typed text is parsed in that system.
		map.settings.setCoordinateSystem(format);
		map.addCoordButton.performClick();
		map.coordinatesEditText.setText(text);
		// Each line of the text is one point; idling lets the apply result reach the points list
		// and both overlays.
		map.inputDialog.findViewById(R.id.btnApply).performClick();
		idle();
	}

	public static void assertNear(double lat, double lon, GeoPoint point, double metres) {
		float[] distance = new float[1];
		// Converts the microdegree point back to degrees. It fails with the measured distance if
		// the point lies metres or more from (lat, lon).
		Location.distanceBetween(lat, lon, point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, distance);
		assertTrue("off by " + distance[0] + " m", distance[0] < metres);
	}

	@Test
	public void doubleTapsOnEitherMapMakeANewSetThatDoneStoresAndAnEditUpdates() {
		AddWaypointsFromMap map = open("Walk", 0);
		assertEquals("Double tap on the map to add a waypoint", map.summaryLabel.getText().toString());
		// 51500729 and -124625 are LAT and LON in microdegrees, so a tap at the centre should land
		// on Big Ben.
		map.mapController.setCenter(new GeoPoint(51500729, -124625));
		map.mapController.setZoom(17);
		doubleTap(map.mapView);
		// Switches to the second map; idling lets the switch finish before that map is zoomed and
		// centred.
		map.mapSwitchButton.performClick();
		idle();
		map.osmView.getController().setZoom(17);
		// 0.001 degree north of the first point, about 111 m, which the summary below rounds to
		// 0.11 km.
		map.osmView.getController().setCenter(new org.osmdroid.util.GeoPoint(51501729, -124625));
		doubleTap(map.osmView);
		assertEquals(2, map.points.size());
		assertNear(LAT, LON, map.points.get(0), 1);
		assertNear(51.501729, LON, map.points.get(1), 5);
		assertEquals("2 waypoint(s) / 0.11 km", map.summaryLabel.getText().toString());
		// Both overlays hold a marker for every point, whichever map the point was tapped on.
		assertEquals(2, map.markerOverlay.size());
		assertEquals(2, map.osmMarkerOverlay.size());
		menu(map, "Done");
		assertTrue(map.isFinishing());

		WaypointDatabase database = new WaypointDatabase(map);
		// Mode DEFAULT with id 0 is expected to list the set just stored under the name "Walk".
		WaypointData stored = database.getWaypoints(0, WaypointDatabase.Mode.DEFAULT, false).get(0);
		assertEquals("Walk", stored.name);
		assertEquals(map.points, stored.getPoints());

		// Reopening with the stored id must load the same points, draw a two-point route and
		// centre the first map on the first point.
		AddWaypointsFromMap edit = open(stored.name, stored.id);
		assertEquals(map.points, edit.points);
		assertEquals(2, edit.routeOverlay.getPoints().size());
		assertEquals(map.points.get(0), edit.mapView.getMapCenter());
		menu(edit, "Clear last");
		assertEquals(1, edit.osmMarkerOverlay.size());
		edit.waypointNameEditText.setText("Short walk");
		// Done on an existing set must update that row in place: one set, renamed, holding one
		// point.
		menu(edit, "Done");
		ArrayList<WaypointData> all = database.getWaypoints(0, WaypointDatabase.Mode.DEFAULT, false);
		assertEquals(1, all.size());
		assertEquals("Short walk", all.get(0).name);
		assertEquals(1, all.get(0).getPoints().size());

		// The name extra is still "Walk"; the id alone decides which set is loaded.
		AddWaypointsFromMap again = open(stored.name, stored.id);
		menu(again, "Clear all");
		assertEquals(0, again.osmMarkerOverlay.size());
		assertEquals(0, again.routeOverlay.getPoints().size());
		assertEquals("Double tap on the map to add a waypoint", again.summaryLabel.getText().toString());
		// Cancel must not store the cleared set, so the database still holds the one point saved
		// before.
		menu(again, "Cancel");
		assertTrue(again.isFinishing());
		assertEquals(1, database.getWaypoints(stored.id, WaypointDatabase.Mode.DEFAULT, false).get(0).getPoints().size());
	}

	@Test
	public void setAsBottomRowIsNotShownAsTheActionBarHoldsItsActions() {
		// The layout still holds btnDone, but it must not be visible.
		assertFalse(open("Walk", 0).findViewById(R.id.btnDone).isShown());
	}

	@Test
	public void theDialogShowsThePointsInEachSystemAndTypedOnesLandOnTheirPoint() {
		AddWaypointsFromMap map = open("Big Ben", 0);
		// Each row writes the same Big Ben point in one coordinate system, in the order the
		// dialog's spinner lists the systems, which the second loop relies on.
		Object[][] forms = {
				{CoordinateFormat.WGS84, "51.500729,-0.124625"},
				{CoordinateFormat.WGS84DMS, "51 30 2.62,0 -7 28.65"},
				{CoordinateFormat.UTM, "30U 699565 5709430"},
				{CoordinateFormat.MGRUTM, "30UXC9956509430"},
				{CoordinateFormat.USNG_WGS84, "30UXC9956509430"},
				{CoordinateFormat.MGRS_NAD27, "30UXN9940709321"},
				{CoordinateFormat.GridReference, "TQ3026879644"},
		};
		for (Object[] form : forms) {
			// Applying "0,0" first means a correct parse has to move the point; exactly one point
			// must remain, so applying replaces the set rather than appending to it.
			apply(map, CoordinateFormat.WGS84, "0,0");
			apply(map, (CoordinateFormat) form[0], (String) form[1]);
			assertEquals(form[0] + " " + form[1], 1, map.points.size());
			assertNear(LAT, LON, map.points.get(0), 3);
			assertEquals(1, map.markerOverlay.size());
			assertEquals(1, map.osmMarkerOverlay.size());
		}
		// The dialog shows the point in the system picked in its spinner.
		apply(map, CoordinateFormat.WGS84, "51.500729,-0.124625");
		// Reopens the dialog on the Big Ben point. Picking spinner entry i must store that system
		// and rewrite the text as that row's form followed by a newline.
		map.addCoordButton.performClick();
		for (int i = 0; i < forms.length; i++) {
			Spinner spinner = map.coordinateSpinner;
			spinner.setSelection(i);
			idle();
			assertEquals(forms[i][0], settings.getCoordinateSystem());
			assertEquals((String) forms[i][1] + "\n", map.coordinatesEditText.getText().toString());
		}
	}

	@Test
	public void badCoordinatesAreRefusedAndTheRouteStays() {
		AddWaypointsFromMap map = open("Far east", 0);
		// Three valid lines give three points, and the dialog closes on success.
		apply(map, CoordinateFormat.WGS84, "35.5,139.7\n-33.9,151.2\n51.5,120.5");
		assertEquals(3, map.points.size());
		assertFalse(map.inputDialog.isShowing());
		// Latitude over 90, longitude over 180, a missing longitude and a non-number; each must
		// raise the toast, keep the dialog open and leave the three points.
		for (String bad : new String[] {"91,10", "45.5,180.5", "45.5", "45.5,abc"}) {
			apply(map, CoordinateFormat.WGS84, bad);
			assertEquals(bad, "Incorrect coordinates format were entered.", ShadowToast.getTextOfLatestToast());
			assertTrue(map.inputDialog.isShowing());
			assertEquals(3, map.points.size());
		}
		// One bad line beside a valid one must reject the whole input, so the count stays at
		// three.
		apply(map, CoordinateFormat.MGRS_NAD27, "not a reference\n30UXN9940709321");
		assertEquals(3, map.points.size());
		// Incomplete input in three other systems. Only the open dialog, the point count and the
		// marker count are checked, not the toast.
		Object[][] unreadable = {{CoordinateFormat.WGS84DMS, "51 30 2.62"}, {CoordinateFormat.UTM, "30U 699565"},
				{CoordinateFormat.GridReference, "TQ30x"}};
		for (Object[] bad : unreadable) {
			apply(map, (CoordinateFormat) bad[0], (String) bad[1]);
			assertTrue(map.inputDialog.isShowing());
			assertEquals((String) bad[1], 3, map.points.size());
			assertEquals(3, map.osmMarkerOverlay.size());
		}
	}

	@Test
	public void aStoredSetLoadsOnceAnEmptyOneOpensAndWithoutExtrasTheEditorCloses() {
		// Started with no extras, the editor must finish during create.
		assertTrue(Robolectric.buildActivity(AddWaypointsFromMap.class).create().get().isFinishing());
		WaypointDatabase database = new WaypointDatabase(RuntimeEnvironment.getApplication());
		WaypointData set = new WaypointData();
		database.insertWaypoint(set);
		assertEquals(0, open("Empty", set.id).points.size());
		// Loading an empty set must not leave a progress dialog showing.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		set.getPoints().add(new GeoPoint(51500729, -124625));
		database.updateWaypoint(set);
		ActivityController<AddWaypointsFromMap> edit = Robolectric.buildActivity(AddWaypointsFromMap.class,
				new Intent(RuntimeEnvironment.getApplication(), AddWaypointsFromMap.class).putExtra("WaypointName", "One")
						.putExtra("WaypointId", set.id)).setup();
		// A full pause-to-resume cycle must not load the set again, so the one point and its one
		// marker are not doubled.
		edit.pause().stop().start().resume();
		assertEquals(1, edit.get().points.size());
		assertEquals(1, edit.get().markerOverlay.size());
	}

	@Test
	public void theMapButtonsGoToTheOwnPositionSwitchMapsAndOpenOfflineMaps() throws Exception {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled and a fix at Big Ben simulated, so the editor has a position when the
		// own-position button is pressed.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		shadowOf(locations).simulateLocation(fix);
		AddWaypointsFromMap map = open("Here", 0);
		map.osmView.getController().setZoom(15);
		map.myLocationButton.performClick();
		// The first map must be centred exactly on the fix; the second map is allowed 5 m.
		assertEquals(new GeoPoint(51500729, -124625), map.mapView.getMapCenter());
		assertNear(LAT, LON, new GeoPoint(map.osmView.getMapCenter().getLatitudeE6(), map.osmView.getMapCenter().getLongitudeE6()), 5);

		map.mapSwitchButton.performClick();
		assertEquals(1, map.mapSwitcher.getDisplayedChild());
		// The downloader opens on the area shown, at the zoom it is shown at.
		idle();
		map.osmView.getController().setZoom(17);
		map.osmView.getController().setCenter(new org.osmdroid.util.GeoPoint(57.3, -4.45));
		// The downloader must be started with the visible area as a BoundingBoxE6 extra.
		map.downloadMapsButton.performClick();
		Intent downloader = shadowOf(map).getNextStartedActivity();
		assertEquals(ViewTileDownloader.class.getName(), downloader.getComponent().getClassName());
		assertTrue(downloader.getParcelableExtra("boundingBox") instanceof BoundingBoxE6);
		ViewTileDownloader tiles = Robolectric.buildActivity(ViewTileDownloader.class, downloader).setup().get();
		// Idling the looper for 600 ms lets delayed work in the downloader run before its zoom is
		// checked against the 17 set above.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(17, tiles.mapView.getZoomLevel());

		map.mapModeButton.performClick();
		AlertDialog mode = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Aerial view", mode.getListView().getAdapter().getItem(1));
		// Entry 1 of the map mode list, "Aerial view", must close the dialog and put the first map
		// into satellite mode.
		shadowOf(mode).clickOnItem(1);
		assertFalse(mode.isShowing());
		assertTrue(CoordinateFromMapTest.satellite(map.mapView));
	}
}
