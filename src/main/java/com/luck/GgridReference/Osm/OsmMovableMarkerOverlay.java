package com.luck.GgridReference.Osm;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.luck.GgridReference.Overlay.MovableMarkerOverlay;
import com.luck.GgridReference.Utils.BoundsHelper;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.Overlay;

/**
 * A marker the user drags on the OSM map, as MovableMarkerOverlay does on the Google map: where
 * it is dropped, its point goes to the handler as obj (a com.google.android.maps.GeoPoint).
 */
public class OsmMovableMarkerOverlay extends Overlay {
	private final OsmView mapView;
	private final ImageView dragImage;
	private final Drawable marker;
	private Handler handler;
	private IGeoPoint point;
	private Point grab;

	public OsmMovableMarkerOverlay(OsmView mapView, ResourceProxy resourceProxy, ImageView dragImage, Drawable marker) {
		super(resourceProxy);
		this.mapView = mapView;
		this.dragImage = dragImage;
		this.marker = marker;
		marker.setBounds(BoundsHelper.boundsOf(marker));
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** Puts the marker on the centre of the map and reports that point. */
	public void moveToCenter() {
		drop(mapView.getMapCenter());
	}

	private IGeoPoint point() {
		return point != null ? point : mapView.getMapCenter();
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow && grab == null) {
			Point pixel = mapView.getProjection().toPixels(point(), null);
			drawAt(canvas, marker, pixel.x, pixel.y, false, mapView.getMapOrientation());
		}
	}

	/** Touches come in view pixels; the projection's pixels may be offset from them. */
	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		Projection projection = mapView.getProjection();
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Point touched = projection.toPixels(projection.fromPixels(x, y), null);
			Point pixel = projection.toPixels(point(), null);
			int dx = touched.x - pixel.x;
			int dy = touched.y - pixel.y;
			grab = marker.getBounds().contains(dx, dy) ? new Point(dx, dy) : null;
		}
		if (grab == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			IGeoPoint dropped = projection.fromPixels(x - grab.x, y - grab.y);
			grab = null;
			dragImage.setVisibility(View.GONE);
			drop(dropped);
		} else {
			MovableMarkerOverlay.showDragImage(dragImage, marker, x - grab.x, y - grab.y);
		}
		return true;
	}

	private void drop(IGeoPoint dropped) {
		point = dropped;
		mapView.postInvalidate();
		if (handler != null) {
			handler.obtainMessage(0,
					new com.google.android.maps.GeoPoint(dropped.getLatitudeE6(), dropped.getLongitudeE6())).sendToTarget();
		}
	}
}
