/*
 * Stores two waypoint sets, then drives ManageWaypointsMain in three ways. As a picker started
 * from ViewCoordinate's menu, it returns the chosen set's id, which loads its points onto both the
 * Google and osmdroid maps. Standalone, a tap opens a three-item dialog that starts navigation, a
 * map view or the editor. Its first row names a new set and opens the editor. Row 0 is the "New
 * waypoint set" entry, so stored sets begin at row 1.
 */
package com.luck.GgridReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The list of stored waypoint sets, for the main screen and on its own. */
@RunWith(RobolectricTestRunner.class)
public class ManageWaypointsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Id of the three-point "Walk" set as stored, compared with the ids the screens put in their
	 * intents.
	 */
	private int walk;

	@Before
	public void storeSets() {
		// Switches the GPS provider on in the shadow location manager before any screen is built.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Runs AsyncTask work on the calling thread, so lists and loads are done before the
		// assertions read them.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// With help turned off, the latest dialog the tests fetch is the list's own.
		android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(AppPreferences.KEY_HELP_ENABLED, false).commit();
		// storeSet takes a name and then latitude/longitude pairs: "Walk" gets three points,
		// "Ride" one.
		walk = ViewCoordinateTest.storeSet(app, "Walk", 51.5, -0.12, 51.501, -0.12, 51.502, -0.12);
		ViewCoordinateTest.storeSet(app, "Ride", 52.0, 1.0);
	}

	@Test
	public void aSetChosenForTheMainScreenLoadsOntoBothMaps() {
		ViewCoordinate screen = Robolectric.buildActivity(ViewCoordinate.class).setup().get();
		ViewCoordinateTest.menu(screen, "Load waypoint");
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		// Request code 0 is the one the menu's load uses, and the result comes back under it.
		assertEquals(0, request.requestCode);

		ManageWaypointsMain list = Robolectric.buildActivity(ManageWaypointsMain.class, request.intent).setup().get();
		// Three rows: the new-set entry plus "Walk" and "Ride".
		assertEquals(3, list.getListAdapter().getCount());
		assertEquals("Walk", list.getListAdapter().getItem(1));
		list.getListView().performItemClick(null, 1, 1);
		assertTrue(list.isFinishing());
		// In picker mode a tap finishes at once with the set's id under "ResultWaypointId" instead
		// of opening the choice dialog.
		assertEquals(walk, shadowOf(list).getResultIntent().getIntExtra("ResultWaypointId", -1));

		shadowOf(screen).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		ViewCoordinateTest.idle();
		// The three points of "Walk" give three Google markers and three osmdroid items; the
		// osmdroid map also gains its route overlay.
		assertEquals(3, screen.waypointMarkers.size());
		assertTrue(screen.mapView.getOverlays().contains(screen.waypointMarkers));
		assertEquals(3, screen.osmWaypointOverlay.getItems().size());
		assertTrue(screen.osmMapView.getOverlays().contains(screen.osmWaypointOverlay));
		assertTrue(screen.osmMapView.getOverlays().contains(screen.osmRouteOverlay));
	}

	@Test
	public void aTapOffersToNavigateShowOnTheMapOrEdit() {
		ManageWaypointsMain list = Robolectric.buildActivity(ManageWaypointsMain.class).setup().get();
		// Dialog items in order: navigate, show on the map, edit the set.
		Class<?>[] screens = {ViewCoordinate.class, ViewGetCoordinateFromMap.class, AddWaypointsFromMap.class};
		for (int choice = 0; choice < 3; choice++) {
			list.getListView().performItemClick(null, 1, 1);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
			Intent started = shadowOf(list).getNextStartedActivity();
			assertEquals(screens[choice].getName(), started.getComponent().getClassName());
			assertEquals(walk, started.getIntExtra("WaypointId", -1));
			// The first two screens get "ShowWaypoints" under "get"; the editor gets the set's
			// name instead.
			if (choice < 2) {
				assertEquals("ShowWaypoints", started.getStringExtra("get"));
			} else {
				assertEquals("Walk", started.getStringExtra("WaypointName"));
			}
		}
	}

	@Test
	public void aNewSetAsksItsNameAndOpensTheEditor() {
		ManageWaypointsMain list = Robolectric.buildActivity(ManageWaypointsMain.class).setup().get();
		assertEquals("New waypoint set", list.getListAdapter().getItem(0));
		list.getListView().performItemClick(null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("Hills");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ViewCoordinateTest.idle();
		// Read from the application's shadow, since the editor is started after the name dialog
		// closes rather than straight from the list.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AddWaypointsFromMap.class.getName(), started.getComponent().getClassName());
		assertEquals("Hills", started.getStringExtra("WaypointName"));
		// The new set has id 0 here, as nothing has been stored for it yet.
		assertEquals(0, started.getIntExtra("WaypointId", -1));
	}
}
