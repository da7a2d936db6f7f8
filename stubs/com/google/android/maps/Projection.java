// Stand-in for Google Maps Android API v1 (com.google.android.maps), which is not served:
// converts between points and screen pixels of a MapView (spherical Mercator, 256 px tiles).
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Microdegrees of longitude that a number of pixels spans at a zoom level. */
	static int spanE6(int pixels, int zoom) {
		return (int) (Math.max(pixels, 256) * 360E6 / (256 << zoom));
	}

	private double worldSize() {
		return 256.0 * (1 << mapView.zoom);
	}

	private double worldX(GeoPoint point) {
		return (point.getLongitudeE6() / 1E6 + 180) / 360 * worldSize();
	}

	private double worldY(GeoPoint point) {
		double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	public Point toPixels(GeoPoint point, Point out) {
		Point pixels = out != null ? out : new Point();
		pixels.x = (int) Math.round(worldX(point) - worldX(mapView.center) + mapView.getWidth() / 2.0);
		pixels.y = (int) Math.round(worldY(point) - worldY(mapView.center) + mapView.getHeight() / 2.0);
		return pixels;
	}

	public GeoPoint fromPixels(int x, int y) {
		double worldX = worldX(mapView.center) + x - mapView.getWidth() / 2.0;
		double worldY = worldY(mapView.center) + y - mapView.getHeight() / 2.0;
		double longitude = worldX / worldSize() * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / worldSize()))));
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}
}
