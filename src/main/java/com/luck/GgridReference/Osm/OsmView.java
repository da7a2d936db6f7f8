package com.luck.GgridReference.Osm;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.luck.GgridReference.AppPreferences;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;

/**
 * The OpenStreetMap view, showing the tile source chosen in the settings; osmdroid reads that
 * source's tiles from the offline archives too.
 */
public class OsmView extends MapView {

	public OsmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTileSource(tileSource(new AppPreferences(context).getTileSource()));
		setBuiltInZoomControls(true);
		setMultiTouchControls(true);
	}

	/** osmdroid's controller, which also zooms to a bounding box. */
	@Override
	public MapController getController() {
		return (MapController) super.getController();
	}

	/**
	 * Centres the box at the closest zoom at which it fits the view, a pixel of rounding allowed.
	 * osmdroid's own works from the span shown now, which the world's edge clips at low zooms.
	 */
	@Override
	public void zoomToBoundingBox(BoundingBoxE6 box) {
		Point northEast = new Point(), southWest = new Point();
		int zoom = getMaxZoomLevel();
		for (; zoom > getMinZoomLevel(); zoom--) {
			TileSystem.LatLongToPixelXY(box.getLatNorthE6() / 1E6, box.getLonEastE6() / 1E6, zoom, northEast);
			TileSystem.LatLongToPixelXY(box.getLatSouthE6() / 1E6, box.getLonWestE6() / 1E6, zoom, southWest);
			if (northEast.x - southWest.x <= getWidth() + 1 && southWest.y - northEast.y <= getHeight() + 1) {
				break;
			}
		}
		getController().setZoom(zoom);
		getController().setCenter(box.getCenter());
	}

	/**
	 * The osmdroid source of a tile-source setting. Sources osmdroid does not serve without a
	 * key show the default map.
	 */
	static OnlineTileSourceBase tileSource(String setting) {
		return "Topo & Cycle map".equals(setting) ? TileSourceFactory.CYCLEMAP : TileSourceFactory.MAPNIK;
	}
}
