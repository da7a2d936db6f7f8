package com.luck.GgridReference.Osm;

import android.content.Context;
import android.util.AttributeSet;

import com.luck.GgridReference.AppPreferences;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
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
	 * The osmdroid source of a tile-source setting. Sources osmdroid does not serve without a
	 * key show the default map.
	 */
	static OnlineTileSourceBase tileSource(String setting) {
		return "Topo & Cycle map".equals(setting) ? TileSourceFactory.CYCLEMAP : TileSourceFactory.MAPNIK;
	}
}
