// Stand-in for Google Maps Android API v1 (com.google.android.maps), which is not served:
// an overlay of items, each drawn as its marker standing on its point; a tap on a marker goes to
// onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int index);

	public abstract int size();

	/** Reads the items again through createItem after they changed. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Rect bounds(Item item, MapView mapView) {
		Drawable marker = item.marker != null ? item.marker : defaultMarker;
		Point at = mapView.getProjection().toPixels(item.point, null);
		int half = marker.getIntrinsicWidth() / 2;
		marker.setBounds(at.x - half, at.y - marker.getIntrinsicHeight(), at.x + half, at.y);
		return marker.getBounds();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			bounds(item, mapView);
			(item.marker != null ? item.marker : defaultMarker).draw(canvas);
		}
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Point tap = mapView.getProjection().toPixels(point, null);
		for (int i = items.size() - 1; i >= 0; i--) {
			if (bounds(items.get(i), mapView).contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
