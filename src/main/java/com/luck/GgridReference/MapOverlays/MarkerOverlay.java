package com.luck.GgridReference.MapOverlays;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.luck.GgridReference.Overlay.WaypointMarker;

import java.util.ArrayList;

/**
 * The waypoint markers on the Google map. A tap on a marker and a double tap on the map go to
 * the handler: {@link #TAP} with the marker's index in arg1, {@link #DOUBLE_TAP} with the
 * tapped com.google.android.maps.GeoPoint in obj. The OSM marker overlay sends the same.
 */
public class MarkerOverlay extends ItemizedOverlay<WaypointMarker> {
	public static final int TAP = 0;
	public static final int DOUBLE_TAP = 1;

	private final ArrayList<WaypointMarker> markers = new ArrayList<WaypointMarker>();
	private Handler handler;
	private long lastDownTime;

	public MarkerOverlay(Drawable defaultMarker) {
		super(defaultMarker);
		populate();
	}

	public MarkerOverlay(Drawable defaultMarker, Handler handler) {
		this(defaultMarker);
		this.handler = handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void addMarker(WaypointMarker marker) {
		markers.add(marker);
		populate();
	}

	public void addMarkers(ArrayList<WaypointMarker> newMarkers) {
		markers.addAll(newMarkers);
		populate();
	}

	public void setMarkers(ArrayList<WaypointMarker> newMarkers) {
		markers.clear();
		addMarkers(newMarkers);
	}

	/** Removes every marker. */
	public void clearMarkers() {
		markers.clear();
		populate();
	}

	/** Gives every marker the default icon again; the markers stay. */
	public void clear() {
		for (WaypointMarker marker : markers) {
			marker.setMarker(null);
		}
	}

	public void setMarkerIcon(int index, Drawable icon) {
		markers.get(index).setMarker(icon);
	}

	@Override
	protected WaypointMarker createItem(int index) {
		return markers.get(index);
	}

	@Override
	public int size() {
		return markers.size();
	}

	@Override
	protected boolean onTap(int index) {
		if (handler != null) {
			handler.obtainMessage(TAP, index, 0).sendToTarget();
		}
		return handler != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (event.getAction() != MotionEvent.ACTION_DOWN || handler == null) {
			return false;
		}
		boolean doubleTap = lastDownTime > 0 && event.getEventTime() - lastDownTime <= ViewConfiguration.getDoubleTapTimeout();
		lastDownTime = doubleTap ? 0 : event.getEventTime();
		if (doubleTap) {
			handler.obtainMessage(DOUBLE_TAP,
					mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY())).sendToTarget();
		}
		return doubleTap;
	}
}
