/*
 * Drives the com.LorbeNo map editor, AddWaypointsFromMap, under Robolectric. The tests cover a GPX
 * import that hands off to the editor, opening it with and without extras, coordinates typed in
 * several formats, and saving new or edited sets. The idle and assertNear helpers come from the
 * com.luck.GgridReference test of the same name, and the GPX fixtures come from GpxImportTest.
 * Each test opens the editor through open, which settles pending work before any assertion reads
 * the screen.
 */
package com.LorbeNo;

import static com.luck.GgridReference.WaypointEditorTest.assertNear;
import static com.luck.GgridReference.WaypointEditorTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import com.luck.GgridReference.CoordinateFormat;
import com.luck.GgridReference.MainMenuView;
import com.luck.GgridReference.WaypointData;
import com.luck.GgridReference.WaypointDatabase;
import com.luck.LorbeNo.GPX.GpxImportTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

/** com.LorbeNo's editor and importer, where their code differs from com.luck.GgridReference's. */
@RunWith(RobolectricTestRunner.class)
public class WaypointEditorTest {

	@Before
	public void runTasksInline() {
		// Runs every AsyncTask on the calling thread, so background loads and saves have finished
		// before a test asserts on them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static ActivityController<AddWaypointsFromMap> open(Intent intent) {
		// setup() takes the activity through create, start and resume, and idle() then drains
		// whatever those callbacks posted.
		ActivityController<AddWaypointsFromMap> controller = Robolectric.buildActivity(AddWaypointsFromMap.class, intent).setup();
		idle();
		return controller;
	}

	private static void apply(AddWaypointsFromMap map, CoordinateFormat format, String text) {
		// The format is set before the dialog opens, because the typed text is read in that format
		// when Apply is pressed.
		map.settings.setCoordinateSystem(format);
		map.addCoordBtn.performClick();
		map.coordinatesText.setText(text);
		map.dialog.findViewById(R.id.btnApply).performClick();
		idle();
	}

	@Test
	public void anImportedFileOpensInTheEditorWhichLeavesForTheMenu() throws IOException {
		com.LorbeNo.GPX.GpxFileImportBroadcastReceiver importer = GpxImportTest.importFile(
				com.LorbeNo.GPX.GpxFileImportBroadcastReceiver.class, GpxImportTest.file("walk.gpx", GpxImportTest.WALK));
		// The import stores the file as a set. Its points must come back unchanged, and its id
		// must travel to the editor as the WaypointId extra.
		WaypointData stored = new WaypointDatabase(importer).getWaypoints(0, WaypointDatabase.Mode.DEFAULT, false).get(0);
		assertEquals(GpxImportTest.WALK_POINTS, stored.getPoints());
		Intent edit = shadowOf(importer).getNextStartedActivity();
		assertEquals(AddWaypointsFromMap.class.getName(), edit.getComponent().getClassName());
		assertEquals(stored.id, edit.getIntExtra("WaypointId", 0));

		ActivityController<AddWaypointsFromMap> editor = open(edit);
		assertEquals(GpxImportTest.WALK_POINTS, editor.get().points);
		assertEquals(4, editor.get().waypointMarkers.size());
		// Pausing the editor is expected to launch the main menu, and the stop and start that
		// follow must keep the loaded points.
		editor.pause();
		assertEquals(MainMenuView.class.getName(), shadowOf(editor.get()).getNextStartedActivity().getComponent().getClassName());
		editor.stop().start();
		assertEquals(GpxImportTest.WALK_POINTS, editor.get().points);
	}

	@Test
	public void anEmptyStoredSetOpensAndWithoutExtrasTheEditorCloses() {
		// With no extras, create() alone leaves the activity finishing.
		assertTrue(Robolectric.buildActivity(AddWaypointsFromMap.class).create().get().isFinishing());
		WaypointData empty = new WaypointData();
		// The test relies on the insert giving empty an id, which the intent then carries.
		new WaypointDatabase(RuntimeEnvironment.getApplication()).insertWaypoint(empty);
		AddWaypointsFromMap map = open(new Intent(RuntimeEnvironment.getApplication(), AddWaypointsFromMap.class)
				.putExtra("WaypointName", "Empty").putExtra("WaypointId", empty.id)).get();
		assertEquals("Double tap on the map to add a waypoint", map.label.getText().toString());
		// Opening an empty set must not leave a progress dialog showing.
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void typedCoordinatesLandOnTheirPointAndBadOnesAreNotApplied() {
		AddWaypointsFromMap map = open(new Intent(RuntimeEnvironment.getApplication(), AddWaypointsFromMap.class)
				.putExtra("WaypointName", "Typed")).get();
		// Each line holds one point, so three lines give three points and three markers on the map
		// layer.
		apply(map, CoordinateFormat.WGS84, "35.5,139.7\n51.5,120.5\n-33.9,-170.5");
		assertEquals(3, map.points.size());
		assertEquals(3, map.markerLayerOsm.size());

		// These are three notations of one place near Westminster. Each apply replaces the points,
		// so one point remains, and it must lie near the same latitude and longitude.
		String[][] forms = {{"MGRUTM", "30UXC9956509430"}, {"MGRS_NAD27", "30UXN9940709321"}, {"UTM", "30U 699565 5709430"}};
		for (String[] form : forms) {
			apply(map, CoordinateFormat.valueOf(form[0]), form[1]);
			assertEquals(1, map.points.size());
			assertNear(51.500729, -0.124625, (com.google.android.maps.GeoPoint) map.points.get(0), 3);
		}

		// Latitude 91 is out of range. An alert titled Incorrect Coordinate appears, the dialog
		// stays open and the earlier point is kept.
		apply(map, CoordinateFormat.WGS84, "91,10");
		assertEquals("Incorrect Coordinate", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertTrue(map.dialog.isShowing());
		assertEquals(1, map.points.size());
		// A UTM text with no northing is refused in the same way and changes no markers.
		apply(map, CoordinateFormat.UTM, "30U 699565");
		assertTrue(map.dialog.isShowing());
		assertEquals(1, map.waypointMarkers.size());
	}

	@Test
	public void doneStoresANewSetAndUpdatesAnOpenedOne() {
		AddWaypointsFromMap map = open(new Intent(RuntimeEnvironment.getApplication(), AddWaypointsFromMap.class)
				.putExtra("WaypointName", "Two")).get();
		apply(map, CoordinateFormat.WGS84, "51.5,-0.12\n51.6,-0.13");
		assertTrue(map.doneBtn.isShown());
		map.doneBtn.performClick();
		assertTrue(map.isFinishing());
		WaypointDatabase database = new WaypointDatabase(map);
		WaypointData stored = database.getWaypoints(0, WaypointDatabase.Mode.DEFAULT, false).get(0);
		assertEquals("Two", stored.name);
		assertEquals(2, stored.getPoints().size());

		AddWaypointsFromMap edit = open(new Intent(map, AddWaypointsFromMap.class).putExtra("WaypointName", stored.name)
				.putExtra("WaypointId", stored.id)).get();
		// Removing the last of two points leaves one marker. Done must then rewrite the opened
		// set, so it reads back with one point and no second set appears.
		edit.removeLastBtn.performClick();
		assertEquals(1, edit.waypointMarkers.size());
		edit.doneBtn.performClick();
		assertEquals(1, database.getWaypoints(stored.id, WaypointDatabase.Mode.DEFAULT, false).get(0).getPoints().size());
		assertEquals(1, database.getWaypoints(0, WaypointDatabase.Mode.DEFAULT, false).size());
	}
}
