/*
 * Robolectric tests of ViewGetCoordinateFromMap run under the UK locale. The first test opens the
 * screen at a fixed position and checks the readout and marker. It then drives the Copy and Go to
 * menu items through RoboMenu and the dialogs they raise. The second test checks that both compass
 * overlays stop on pause and start again on resume. Locating, readout and overlay lookups come
 * from helpers shared with another test class.
 */
package com.LorbeNo;

import static com.luck.GgridReference.CoordinateFromMapTest.BIG_BEN;
import static com.luck.GgridReference.CoordinateFromMapTest.locate;
import static com.luck.GgridReference.CoordinateFromMapTest.overlay;
import static com.luck.GgridReference.CoordinateFromMapTest.ownPosition;
import static com.luck.GgridReference.CoordinateFromMapTest.readout;
import static com.luck.GgridReference.WaypointEditorTest.assertNear;
import static com.luck.GgridReference.WaypointEditorTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;

import com.luck.GgridReference.AppPreferences;
import com.luck.GgridReference.CoordinateFormat;
import com.luck.GgridReference.MapOverlays.CompassLocationOverlay;
import com.luck.GgridReference.MapOverlays.MarkerOverlay;
import com.luck.GgridReference.Osm.OsmMyLocationOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

/** com.LorbeNo's coordinate-from-map screen: its own readout, and its menu, which had no handler. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateFromMapTest {
	private Locale locale;

	/**
	 * The UK locale fixes the decimal separator to a dot for the readout and clipboard strings.
	 * The previous default is saved so restoreLocale can put it back after each test.
	 */
	@Before
	public void inTheUk() {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.UK);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void theReadoutAndTheMenuCopyAndGoTo() {
		// 51500729 and -124625 are millionths of a degree. That is why the clipboard text checked
		// below reads 51.500729,-0.124625.
		ViewGetCoordinateFromMap screen = Robolectric.buildActivity(ViewGetCoordinateFromMap.class,
				locate(ViewGetCoordinateFromMap.class, 51500729, -124625)).setup().get();
		idle();
		assertEquals(BIG_BEN, readout(screen));
		// Before Go to there is one marker, for the launched position. The Go to step later raises
		// the count to two.
		assertEquals(1, overlay(screen.mapView, MarkerOverlay.class).size());

		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		screen.onMenuItemSelected(0, menu.findMenuItem("Copy"));
		// Row 3 of the copy dialog gives plain decimal latitude,longitude text, which is the form
		// compared below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("51.500729,-0.124625", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// Setting WGS84DMS first makes the Go to dialog's datum spinner open at position 3, so the
		// degrees-minutes-seconds text below is read in that format.
		new AppPreferences(screen).setCoordinateSystem(CoordinateFormat.WGS84DMS);
		screen.onMenuItemSelected(0, menu.findMenuItem("Go to"));
		assertEquals(3, screen.datumSpinner.getSelectedItemPosition());
		// The map is moved to 0,0 first, so the centre check can pass only if Apply actually moved
		// it.
		screen.mapController.setCenter(new com.google.android.maps.GeoPoint(0, 0));
		// 55 56 54.94 is 55 + 56/60 + 54.94/3600 ≈ 55.948594, and -3 11 59.69 is -(3 + 11/60 +
		// 59.69/3600) ≈ -3.199914. These match the expected centre to the 3 places assertNear is
		// given.
		screen.coordInput.setText("55 56 54.94,-3 11 59.69");
		screen.gotoDialog.findViewById(R.id.btnAddCoordsApply).performClick();
		idle();
		assertNear(55.948595, -3.199913, screen.mapView.getMapCenter(), 3);
		assertEquals(2, overlay(screen.mapView, MarkerOverlay.class).size());
	}

	@Test
	public void theCompassesStopWhilePausedAndStartAgainOnResume() {
		ActivityController<ViewGetCoordinateFromMap> controller = Robolectric.buildActivity(ViewGetCoordinateFromMap.class).setup();
		CompassLocationOverlay compass = overlay(controller.get().mapView, CompassLocationOverlay.class);
		OsmMyLocationOverlay osm = ownPosition(controller.get());
		// Pausing must stop the compass of the map-overlay class and of the osmdroid own-position
		// overlay alike.
		controller.pause();
		assertFalse(compass.isCompassEnabled() || osm.isCompassEnabled());
		// Resuming must turn both compasses back on, so a screen that stops them on pause but
		// never restarts them fails here.
		controller.resume();
		assertTrue(compass.isCompassEnabled() && osm.isCompassEnabled());
	}
}
