package com.luck.GgridReference.Overlay;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * A marker the user drags on the Google map; it starts on the map's centre. While it is
 * dragged, the image view shows it under the finger; where it is dropped, its point goes to the
 * handler as obj (a GeoPoint). The marker's bounds place its point on the map.
 */
public class MovableMarkerOverlay extends Overlay {
	private final MapView mapView;
	private final ImageView dragImage;
	private final Drawable marker;
	private Handler handler;
	private GeoPoint point;
	private Point grab;

	public MovableMarkerOverlay(MapView mapView, ImageView dragImage, Drawable marker) {
		this.mapView = mapView;
		this.dragImage = dragImage;
		this.marker = marker;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** Puts the marker on the centre of the map and reports that point. */
	public void moveToCenter() {
		drop(mapView.getMapCenter());
	}

	private GeoPoint point() {
		return point != null ? point : mapView.getMapCenter();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow && grab == null) {
			Point pixel = mapView.getProjection().toPixels(point(), null);
			canvas.save();
			canvas.translate(pixel.x, pixel.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Point pixel = mapView.getProjection().toPixels(point(), null);
			grab = marker.getBounds().contains(x - pixel.x, y - pixel.y) ? new Point(x - pixel.x, y - pixel.y) : null;
		}
		if (grab == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			GeoPoint dropped = mapView.getProjection().fromPixels(x - grab.x, y - grab.y);
			grab = null;
			dragImage.setVisibility(View.GONE);
			drop(dropped);
		} else {
			showDragImage(dragImage, marker, x - grab.x, y - grab.y);
		}
		return true;
	}

	private void drop(GeoPoint dropped) {
		point = dropped;
		mapView.postInvalidate();
		if (handler != null) {
			handler.obtainMessage(0, dropped).sendToTarget();
		}
	}

	/** Shows the image with the middle of its bottom edge on a pixel of the map. */
	public static void showDragImage(ImageView image, Drawable marker, int x, int y) {
		image.setX(x - marker.getIntrinsicWidth() / 2);
		image.setY(y - marker.getIntrinsicHeight());
		image.setVisibility(View.VISIBLE);
	}
}
