/*
 * Checks the map helpers that the Google and osmdroid maps share. A double tap at the centre of
 * either map must send the handler a DOUBLE_TAP message carrying a Google GeoPoint at that centre,
 * through MarkerOverlay on a MapView and through OsmMarkerOverlay on an OsmView.
 * GeoUtils.boundingBox must fit a list of points exactly and give zero spans when the list is
 * empty. Resetting marker icons must leave the markers in place. Messages are gathered by a
 * main-looper handler and read only after the looper is idled.
 */
package com.luck.GgridReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.luck.GgridReference.MapOverlays.MarkerOverlay;
import com.luck.GgridReference.Osm.OsmMarkerOverlay;
import com.luck.GgridReference.Osm.OsmResourceProvider;
import com.luck.GgridReference.Osm.OsmView;
import com.luck.GgridReference.Overlay.WaypointMarker;
import com.luck.GgridReference.Utils.GeoUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapBaseTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Copies of every message the handler gets, in arrival order; lastPoint reads the newest.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			// Copied because the looper recycles the original once handleMessage returns, which
			// would clear its what and obj.
			messages.add(Message.obtain(message));
		}
	};

	private static void layOut(View view) {
		// An exact 480 by 480 size, so the map has real dimensions and its centre pixel is (240,
		// 240).
		int size = View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY);
		view.measure(size, size);
		view.layout(0, 0, 480, 480);
	}

	private static MotionEvent down(long time) {
		// Touches the centre pixel of a view laid out by layOut, so the tapped point should be the
		// map centre.
		return MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 240, 240, 0);
	}

	private GeoPoint lastPoint() {
		// Delivers the posted messages before the newest is read.
		shadowOf(Looper.getMainLooper()).idle();
		Message message = messages.get(messages.size() - 1);
		assertEquals(MarkerOverlay.DOUBLE_TAP, message.what);
		return (GeoPoint) message.obj;
	}

	@Test
	public void aDoubleTapOnEitherMapGivesTheHandlerTheSameGooglePoint() {
		// Westminster, west of Greenwich: a negative longitude in microdegrees.
		GeoPoint centre = new GeoPoint(51500700, -124600);

		MapView google = new MapView(context, null);
		layOut(google);
		google.getController().setZoom(15);
		google.getController().setCenter(centre);
		google.getOverlays().add(new MarkerOverlay(new ColorDrawable(), handler));
		// Two downs 100 ms apart fall inside the gesture detector's double-tap window, so the
		// second counts as a double tap.
		google.dispatchTouchEvent(down(1000));
		google.dispatchTouchEvent(down(1100));
		GeoPoint fromGoogle = lastPoint();

		OsmView osm = new OsmView(context, null);
		layOut(osm);
		osm.getController().setZoom(15);
		// osmdroid has its own GeoPoint type, built here from the same microdegree values.
		osm.getController().setCenter(new org.osmdroid.util.GeoPoint(centre.getLatitudeE6(), centre.getLongitudeE6()));
		OsmMarkerOverlay osmMarkers = new OsmMarkerOverlay(context, new ArrayList<OverlayItem>(), new ColorDrawable(),
				null, new OsmResourceProvider(context));
		// The osmdroid overlay posts to a handler set through this static setter, not one passed
		// to its constructor.
		OsmMarkerOverlay.setUiHandler(handler);
		// Calls onDoubleTap directly instead of dispatching touches, since no touch routing to
		// this overlay is set up here.
		osmMarkers.onDoubleTap(down(1000), osm);
		GeoPoint fromOsm = lastPoint();

		// One pixel at zoom 15 is about 40 microdegrees.
		assertEquals(centre.getLatitudeE6(), fromGoogle.getLatitudeE6(), 40);
		assertEquals(centre.getLongitudeE6(), fromGoogle.getLongitudeE6(), 40);
		assertEquals(centre.getLatitudeE6(), fromOsm.getLatitudeE6(), 40);
		assertEquals(centre.getLongitudeE6(), fromOsm.getLongitudeE6(), 40);
	}

	@Test
	public void theBoundsOfPointsHoldThemAllAndNoMore() {
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		points.add(new GeoPoint(51500700, -124600));
		points.add(new GeoPoint(-33856800, 151215300));
		points.add(new GeoPoint(40689200, -74044500));
		// The box is the plain minimum and maximum of each coordinate: north 51500700 and south
		// -33856800 are the extreme latitudes, east 151215300 and west -74044500 the extreme
		// longitudes, with no wrap across the 180th meridian.
		BoundingBoxE6 box = GeoUtils.boundingBox(points);
		assertEquals(51500700, box.getLatNorthE6());
		assertEquals(-33856800, box.getLatSouthE6());
		assertEquals(151215300, box.getLonEastE6());
		assertEquals(-74044500, box.getLonWestE6());

		// An empty list gives a box with zero spans rather than an exception.
		BoundingBoxE6 empty = GeoUtils.boundingBox(new ArrayList<GeoPoint>());
		assertEquals(0, empty.getLatitudeSpanE6());
		assertEquals(0, empty.getLongitudeSpanE6());
	}

	@Test
	public void resettingTheMarkerIconsKeepsTheMarkersThatAreIndexedNext() {
		Drawable green = new ColorDrawable();
		MarkerOverlay markers = new MarkerOverlay(new ColorDrawable(), handler);
		markers.addMarker(new WaypointMarker(new GeoPoint(1, 1), "a", ""));
		markers.addMarker(new WaypointMarker(new GeoPoint(2, 2), "b", ""));
		// After clear() and setMarkerIcon(1, ...) both markers still count; only clearMarkers()
		// removes them.
		markers.clear();
		markers.setMarkerIcon(1, green);
		assertEquals(2, markers.size());
		markers.clearMarkers();
		assertEquals(0, markers.size());

		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		OsmMarkerOverlay osmMarkers = new OsmMarkerOverlay(context, items, new ColorDrawable(), null,
				new OsmResourceProvider(context));
		osmMarkers.addItem(new OverlayItem("a", "", new org.osmdroid.util.GeoPoint(1, 1)));
		osmMarkers.getItems().get(0).setMarker(green);
		// clearItems keeps the same list and its one item but drops the item's marker, so
		// getMarker(0) is null.
		osmMarkers.clearItems();
		assertEquals(1, osmMarkers.size());
		assertSame(items, osmMarkers.getItems());
		assertNull(osmMarkers.getItems().get(0).getMarker(0));
	}
}
