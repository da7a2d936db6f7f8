package com.luck.GgridReference.Osm;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;

import com.luck.GgridReference.MapOverlays.MarkerOverlay;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The waypoint markers on the OSM map. Marker taps and double taps on the map go to the one
 * handler set with {@link #setUiHandler}, as the Google marker overlay sends them: a tap as
 * MarkerOverlay.TAP with the index in arg1, a double tap as MarkerOverlay.DOUBLE_TAP with the
 * point as a com.google.android.maps.GeoPoint in obj.
 */
public class OsmMarkerOverlay extends ItemizedIconOverlay<OverlayItem> {
	private static Handler uiHandler;

	public OsmMarkerOverlay(Context context, ArrayList<OverlayItem> items, Drawable marker,
			OnItemGestureListener<OverlayItem> listener, ResourceProxy resourceProxy) {
		super(items, marker, listener != null ? listener : new TapListener(), resourceProxy);
	}

	public static void setUiHandler(Handler handler) {
		uiHandler = handler;
	}

	/** The items themselves; changes to the list change the markers. */
	public List<OverlayItem> getItems() {
		return mItemList;
	}

	public void setItems(ArrayList<OverlayItem> items) {
		removeAllItems(false);
		addItems(items);
	}

	/** Gives every marker the default icon again; the items stay. */
	public void clearItems() {
		for (OverlayItem item : mItemList) {
			item.setMarker(null);
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent event, MapView mapView) {
		if (uiHandler == null) {
			return false;
		}
		IGeoPoint point = mapView.getProjection().fromPixels((int) event.getX(), (int) event.getY());
		uiHandler.obtainMessage(MarkerOverlay.DOUBLE_TAP,
				new com.google.android.maps.GeoPoint(point.getLatitudeE6(), point.getLongitudeE6())).sendToTarget();
		return true;
	}

	/** Sends a tap on a marker to the handler. */
	public static class TapListener implements OnItemGestureListener<OverlayItem> {

		public boolean onItemSingleTapUp(int index, OverlayItem item) {
			if (uiHandler != null) {
				uiHandler.obtainMessage(MarkerOverlay.TAP, index, 0).sendToTarget();
			}
			return uiHandler != null;
		}

		public boolean onItemLongPress(int index, OverlayItem item) {
			return false;
		}
	}
}
