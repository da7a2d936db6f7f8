// Stand-in for Google Maps Android API v1 (com.google.android.maps), which is not served:
// moves and zooms its MapView by changing the centre and zoom level the view keeps.
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.postInvalidate();
	}

	/** Sets the zoom level, kept between 1 and 21, and returns the level set. */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
		mapView.postInvalidate();
		return mapView.zoom;
	}

	/** Moves to the point; the stand-in has no animation, so it moves at once. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	/** Zooms to the deepest level at which both spans (in microdegrees) fit the view. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		int zoom = 21;
		while (zoom > 1 && (Projection.spanE6(mapView.getWidth(), zoom) < Math.abs(lonSpanE6)
				|| Projection.spanE6(mapView.getHeight(), zoom) < Math.abs(latSpanE6))) {
			zoom--;
		}
		setZoom(zoom);
	}
}
