/*
 * Robolectric tests that drive ViewGetCoordinateFromMap through intents, touches, buttons, menus
 * and dialogs, then check its readout text, map centres, zoom levels, overlays, toasts and
 * clipboard. Each test opens the screen through open() or an ActivityController and then reads the
 * result back through the static helpers: readout(), shown(), overlay(), ownPosition() and
 * satellite(). The default locale is set to UK before each test and restored afterwards, so
 * locale-dependent formatting matches the expected strings on any host.
 */
package com.luck.GgridReference;

import static com.luck.GgridReference.WaypointEditorTest.assertNear;
import static com.luck.GgridReference.WaypointEditorTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.luck.GgridReference.MapOverlays.CompassLocationOverlay;
import com.luck.GgridReference.MapOverlays.MarkerOverlay;
import com.luck.GgridReference.MapOverlays.RouteOverlay;
import com.luck.GgridReference.Osm.OsmMyLocationOverlay;
import com.luck.GgridReference.Osm.OsmView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CoordinateFromMapTest {
	/** The readout of Big Ben (51.500729, -0.124625) at zoom 15: a ten-figure grid reference. */
	public static final String BIG_BEN = "TQ3026879643 (530268,179643) / TQ37E\n"
			+ "OSGB36: 51.500218,-0.123018\n"
			+ "WGS84: 51.500729,-0.124625\n"
			+ "MGRS: 30UXC9956509430\n"
			+ "MGRS (NAD27)30UXN9940709321\n"
			+ "USNG: 30UXC9956509430\n"
			+ "Maidenhead: IO91wm\n"
			+ "CH1903: 73928,731929\n"
			+ "DSM:51\u00b030'02.62\"N 0\u00b007'28.65\"W\n"
			+ "UTM:30U 699566 5709431";

	/**
	 * The host's default locale, saved by inTheUk() and put back by restoreLocale() so later tests
	 * see it unchanged.
	 */
	private Locale locale;

	@Before
	public void inTheUk() {
		locale = Locale.getDefault();
		Locale.setDefault(Locale.UK);
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Coordinates are passed as integer microdegrees, so 51500729 stands for 51.500729 degrees;
	 * the "get" extra set to "locate" selects the mode that centres on and marks that point.
	 */
	public static Intent locate(Class<?> screen, int latE6, int lonE6) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("get", "locate").putExtra("lat", latE6)
				.putExtra("lon", lonE6);
	}

	/**
	 * setup() takes the activity through its lifecycle to the resumed state, and the shared idle()
	 * helper is called before the screen is handed back.
	 */
	private static ViewGetCoordinateFromMap open(Intent intent) {
		ViewGetCoordinateFromMap screen = Robolectric.buildActivity(ViewGetCoordinateFromMap.class, intent).setup().get();
		idle();
		return screen;
	}

	public static String readout(android.app.Activity screen) {
		return ((TextView) screen.findViewById(R.id.coordMessage)).getText().toString();
	}

	/** The WGS84 line of the readout. */
	static GeoPoint shown(android.app.Activity screen) {
		String text = readout(screen);
		// Takes the text between "WGS84: " (7 characters, hence +7) and the next "\nMGRS", then
		// splits it on the comma. For BIG_BEN this gives "51.500729" and "-0.124625", which become
		// 51500729 and -124625; Math.round keeps a product such as 51500728.9999 from being cut
		// down by the int cast. The readout must contain both markers.
		String[] wgs84 = text.substring(text.indexOf("WGS84: ") + 7, text.indexOf("\nMGRS")).split(",");
		return new GeoPoint((int) Math.round(Double.parseDouble(wgs84[0]) * 1E6),
				(int) Math.round(Double.parseDouble(wgs84[1]) * 1E6));
	}

	@SuppressWarnings("unchecked")
	public static <T extends Overlay> T overlay(MapView mapView, Class<T> type) {
		// Returns the first overlay of the requested type in the map's overlay order, or null when
		// there is none.
		for (Overlay overlay : mapView.getOverlays()) {
			if (type.isInstance(overlay)) {
				return (T) overlay;
			}
		}
		return null;
	}

	/** The OSM map's own-position layer of a coordinate screen. */
	public static OsmMyLocationOverlay ownPosition(android.app.Activity screen) {
		// Same search as overlay(), but over the osmdroid view's own overlay list, which uses a
		// different Overlay type from the Google map.
		for (org.osmdroid.views.overlay.Overlay layer : ((OsmView) screen.findViewById(R.id.OsmMapView)).getOverlays()) {
			if (layer instanceof OsmMyLocationOverlay) {
				return (OsmMyLocationOverlay) layer;
			}
		}
		return null;
	}

	/** Whether the Google map shows the aerial view. */
	static boolean satellite(MapView mapView) throws Exception {
		// Reads MapView's private "satellite" field by reflection; this throws
		// NoSuchFieldException if the MapView class in use has no field of that name.
		java.lang.reflect.Field satellite = MapView.class.getDeclaredField("satellite");
		satellite.setAccessible(true);
		return satellite.getBoolean(mapView);
	}

	/** Drags from a pixel of the view by dx, dy. */
	static void drag(View view, int x, int y, int dx, int dy) {
		// A down, a move to the halfway point and an up at event times 0, 10 and 20 ms. With dx=40
		// and dy=30 the move lands at (x+20, y+15) and the up at (x+40, y+30).
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	@Test
	public void theReadoutOfAKnownPointInEachSystemAndOutsideTheUk() {
		// A fixed point inside the UK: the whole ten-line readout must match exactly, the map must
		// be centred on the point, and one marker must be shown.
		ViewGetCoordinateFromMap screen = open(locate(ViewGetCoordinateFromMap.class, 51500729, -124625));
		assertEquals(BIG_BEN, readout(screen));
		assertEquals(new GeoPoint(51500729, -124625), screen.mapView.getMapCenter());
		assertEquals(1, overlay(screen.mapView, MarkerOverlay.class).size());

		// Outside the UK the first line becomes "Not in UK" instead of a grid reference, while the
		// other systems are still printed.
		String newYork = readout(open(locate(ViewGetCoordinateFromMap.class, 40748433, -73985656)));
		assertTrue(newYork, newYork.startsWith("Not in UK\nOSGB36: "));
		assertTrue(newYork, newYork.contains("\nMGRS (NAD27)18TWA8559711114\n"));
	}

	@Test
	public void theMarkerDraggedOnEitherMapOrPutOnTheCentreGivesItsPoint() {
		ViewGetCoordinateFromMap screen = open(new Intent(RuntimeEnvironment.getApplication(), ViewGetCoordinateFromMap.class));
		MapView mapView = screen.mapView;
		// Zoom and centre are set directly so the projection maps a known pixel to a known point
		// before the drag.
		screen.mapController.setZoom(15);
		screen.mapController.setCenter(new GeoPoint(51500729, -124625));
		int x = mapView.getWidth() / 2;
		int y = mapView.getHeight() / 2;
		drag(mapView, x, y - 5, 40, 30);
		// The expected point comes from the pixel where the drag ends, (x+40, y+30), and the
		// readout must print its microdegrees divided by 1E6.
		GeoPoint dropped = mapView.getProjection().fromPixels(x + 40, y + 30);
		assertTrue(readout(screen).contains("WGS84: " + dropped.getLatitudeE6() / 1E6 + "," + dropped.getLongitudeE6() / 1E6));
		assertEquals(View.GONE, screen.findViewById(R.id.mapViewMovableOverlay).getVisibility());
		// The marker stays where it was dropped: a touch on the centre moves the map, not the marker.
		drag(mapView, x, y - 5, 40, 30);
		assertTrue(readout(screen).contains("WGS84: " + dropped.getLatitudeE6() / 1E6));

		// The switch button shows child 1 of the switcher, which is the OSM map.
		screen.mapSwitchButton.performClick();
		idle();
		assertEquals(1, screen.mapSwitcher.getDisplayedChild());
		screen.osmMapController.setZoom(15);
		screen.osmMapController.setCenter(new org.osmdroid.util.GeoPoint(51500729, -124625));
		// A dx of -40 moves west and a dy of +30 moves south, because screen y grows downward.
		drag(screen.osmView, screen.osmView.getWidth() / 2, screen.osmView.getHeight() / 2 - 5, -40, 30);
		// 40 pixels west and 30 south of Big Ben at zoom 15: about 190 m.
		assertNear(51.500729 - 30 * 0.0000268, -0.124625 - 40 * 0.0000429, shown(screen), 15);

		screen.osmMapController.setCenter(new org.osmdroid.util.GeoPoint(55948595, -3199913));
		// After the OSM map is recentred on a second point, the centre button must move the marker
		// to that centre.
		screen.centerMarkerButton.performClick();
		idle();
		assertNear(55.948595, -3.199913, shown(screen), 5);
	}

	@Test
	public void mapModeShowsTheAerialView() throws Exception {
		ViewGetCoordinateFromMap screen = open(new Intent(RuntimeEnvironment.getApplication(), ViewGetCoordinateFromMap.class));
		screen.mapModeButton.performClick();
		// Item 1 of the map mode dialog must switch the Google map to the aerial view.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(satellite(screen.mapView));
	}

	@Test
	public void goToReadsEachFormOfItsSpinnerAndMovesBothMaps() {
		ViewGetCoordinateFromMap screen = open(new Intent(RuntimeEnvironment.getApplication(), ViewGetCoordinateFromMap.class));
		// Each resource example is both the hint the spinner form shows and valid input for that
		// form, and every example names the same point near Big Ben.
		String[] examples = screen.getResources().getStringArray(R.array.go_to_examples);
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		for (int form = 0; form < examples.length; form++) {
			// The centre is reset to 0,0 on each pass, so the later assertNear shows that this
			// form's Go to moved the map.
			screen.mapController.setCenter(new GeoPoint(0, 0));
			screen.onMenuItemSelected(0, menu.findMenuItem("Go to"));
			screen.datumSpinner.setSelection(form);
			idle();
			assertEquals(examples[form], screen.coordinatesEditText.getHint().toString());
			screen.coordinatesEditText.setText(examples[form]);
			screen.addCoordDialog.findViewById(R.id.btnAddCoordsApply).performClick();
			idle();
			// Each accepted Go to also raises the "Follow is off" toast, and both maps must then
			// be centred near the point.
			assertEquals("Follow is off", ShadowToast.getTextOfLatestToast());
			assertNear(51.500729, -0.124625, screen.mapView.getMapCenter(), 3);
			org.osmdroid.api.IGeoPoint osm = screen.osmView.getMapCenter();
			assertNear(51.500729, -0.124625, new GeoPoint(osm.getLatitudeE6(), osm.getLongitudeE6()), 3);
			assertTrue(readout(screen).startsWith("TQ30"));
		}

		screen.onMenuItemSelected(0, menu.findMenuItem("Go to"));
		// A space-separated pair with no comma is not accepted, and the screen reports it through
		// a toast beginning "Unexpected error".
		screen.coordinatesEditText.setText("51.5 -0.12");
		screen.addCoordDialog.findViewById(R.id.btnAddCoordsApply).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unexpected error"));

		// The spinner starts on the form of the coordinate system setting.
		AppPreferences settings = new AppPreferences(screen);
		// The setting does not map to the spinner position one to one: DMS opens at position 3 and
		// UTM at 4, and no setting here selects position 2.
		CoordinateFormat[] formats = {CoordinateFormat.WGS84, CoordinateFormat.MGRUTM, CoordinateFormat.WGS84DMS,
				CoordinateFormat.UTM};
		int[] positions = {0, 1, 3, 4};
		for (int i = 0; i < formats.length; i++) {
			settings.setCoordinateSystem(formats[i]);
			screen.onMenuItemSelected(0, menu.findMenuItem("Go to"));
			assertEquals(positions[i], screen.datumSpinner.getSelectedItemPosition());
		}
	}

	@Test
	public void copyPutsTheChosenLineOnTheClipboard() {
		ViewGetCoordinateFromMap screen = open(locate(ViewGetCoordinateFromMap.class, 51500729, -124625));
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		// The expected clipboard text for copy dialog items 0 to 7, in order. Items 4 and 5 are
		// equal because MGRS and USNG agree at this point, and the last item copies the whole
		// readout.
		String[] expected = {"TQ3026879643", "TQ37E", "51.500218,-0.123018", "51.500729,-0.124625", "30UXC9956509430",
				"30UXC9956509430", "51\u00b030'02.62\"N 0\u00b007'28.65\"W", BIG_BEN};
		for (int item = 0; item < expected.length; item++) {
			screen.onMenuItemSelected(0, menu.findMenuItem("Copy"));
			AlertDialog copy = ShadowAlertDialog.getLatestAlertDialog();
			shadowOf(copy).clickOnItem(item);
			assertEquals(expected[item], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		}
	}

	@Test
	public void aTargetAndAStoredSetAreShownWithTheirMarkers() {
		// In target mode the current and target positions are passed as double degrees, not
		// microdegrees, and each gets its own marker.
		Intent target = new Intent(RuntimeEnvironment.getApplication(), ViewGetCoordinateFromMap.class).putExtra("get", "target")
				.putExtra("currentLat", 51.5).putExtra("currentLon", -0.12).putExtra("targetLat", 51.51)
				.putExtra("targetLon", -0.13);
		MarkerOverlay markers = overlay(open(target).mapView, MarkerOverlay.class);
		assertNotNull(markers);
		assertEquals(2, markers.size());

		WaypointData set = new WaypointData();
		set.name = "Bridges";
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(new GeoPoint(51508400, -121700));
		points.add(new GeoPoint(51506400, -87800));
		points.add(new GeoPoint(51505500, -75400));
		set.setPoints(points);
		// set.id is read after insertWaypoint, so the insert must have given the set its id before
		// ShowWaypoints can find it.
		new WaypointDatabase(RuntimeEnvironment.getApplication()).insertWaypoint(set);
		ViewGetCoordinateFromMap screen = open(new Intent(RuntimeEnvironment.getApplication(), ViewGetCoordinateFromMap.class)
				.putExtra("get", "ShowWaypoints").putExtra("WaypointId", set.id));
		// One marker per stored point and a route through the same points in order; the map opens
		// on the first point at zoom 16.
		assertEquals(3, overlay(screen.mapView, MarkerOverlay.class).size());
		assertEquals(points, overlay(screen.mapView, RouteOverlay.class).getPoints());
		assertEquals(points.get(0), screen.mapView.getMapCenter());
		assertEquals(16, screen.mapView.getZoomLevel());
	}

	@Test
	public void myLocationMovesToTheOwnPositionAndFollowsIt() {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled and a fix is simulated before the screen opens, so the
		// my-location button has a position to move to.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.500729);
		fix.setLongitude(-0.124625);
		shadowOf(locations).simulateLocation(fix);
		ViewGetCoordinateFromMap screen = open(new Intent(RuntimeEnvironment.getApplication(), ViewGetCoordinateFromMap.class));
		screen.myLocationButton.performClick();
		idle();
		assertEquals(BIG_BEN, readout(screen));
		assertEquals(16, screen.mapView.getZoomLevel());

		Location moved = new Location(fix);
		moved.setLatitude(51.5081);
		moved.setLongitude(-0.0759);
		// A later fix must recentre the map exactly on the new microdegrees and update the
		// readout, which shows that following stayed on after the button.
		shadowOf(locations).simulateLocation(moved);
		idle();
		assertEquals(new GeoPoint(51508100, -75900), screen.mapView.getMapCenter());
		assertNear(51.5081, -0.0759, shown(screen), 1);
	}

	@Test
	public void theCompassesAndOwnPositionStopWhilePausedAndStartAgainOnResume() {
		// Built with no extras so the default mode runs, and set up to the resumed state so both
		// compasses and own-position tracking are running before the pause.
		ActivityController<ViewGetCoordinateFromMap> controller = Robolectric.buildActivity(ViewGetCoordinateFromMap.class).setup();
		CompassLocationOverlay compass = overlay(controller.get().mapView, CompassLocationOverlay.class);
		OsmMyLocationOverlay osm = ownPosition(controller.get());
		controller.pause();
		// Pausing must stop the Google compass overlay's compass and both the OSM layer's compass
		// and own-position tracking, and resuming must turn all three on again.
		assertFalse(compass.isCompassEnabled() || osm.isCompassEnabled() || osm.isMyLocationEnabled());
		controller.resume();
		assertTrue(compass.isCompassEnabled() && osm.isCompassEnabled() && osm.isMyLocationEnabled());
	}
}
