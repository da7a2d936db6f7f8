package com.gpsgridreference.OfflineMapTilePackager;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Downloads the tiles of a box over a range of zoom levels from an online tile source into a zip
 * archive in osmdroid's folder (entries "source/zoom/x/y.png"), which osmdroid reads offline.
 * The download runs on its own thread; the callback hears on the UI thread the total, the
 * progress after each tile, then either success with the tile count or failure.
 */
public class TilePackager {

	/** Hears how a download goes, on the UI thread. */
	public interface Callback {
		void onDownloadFailed();

		void onDownloadSucceeded(int tileCount);

		void onDownloadProgress(int tileTotal, int tileCount);
	}

	/** Zoom levels downloaded: the map's own level and the closer ones after it. */
	public static final int ZOOM_LEVELS = 3;

	private final OnlineTileSourceBase source;
	private final double north, south, east, west;
	private final int minZoom, maxZoom;
	private final Callback callback;
	private final Handler uiHandler = new Handler(Looper.getMainLooper());

	public TilePackager(OnlineTileSourceBase source, double north, double south, double east, double west,
			int minZoom, int maxZoom, Callback callback) {
		this.source = source;
		this.north = north;
		this.south = south;
		this.east = east;
		this.west = west;
		this.minZoom = minZoom;
		this.maxZoom = maxZoom;
		this.callback = callback;
	}

	/** The closest zoom level to download for what the map shows now. */
	public static int maxZoom(MapView mapView) {
		return Math.min(mapView.getZoomLevel() + ZOOM_LEVELS - 1, mapView.getMaxZoomLevel());
	}

	/** The tile (column, row) holding a point at a zoom level, as osmdroid numbers them. */
	private static Point tile(double latitude, double longitude, int zoom) {
		Point pixel = TileSystem.LatLongToPixelXY(latitude, longitude, zoom, null);
		return TileSystem.PixelXYToTileXY(pixel.x, pixel.y, null);
	}

	/** The number of tiles that cover the box at each zoom level from minZoom to maxZoom. */
	public static int countTiles(double north, double south, double east, double west, int minZoom, int maxZoom) {
		int count = 0;
		for (int zoom = minZoom; zoom <= maxZoom; zoom++) {
			Point northWest = tile(north, west, zoom);
			Point southEast = tile(south, east, zoom);
			count += (southEast.x - northWest.x + 1) * (southEast.y - northWest.y + 1);
		}
		return count;
	}

	/** Starts the download. */
	public void start() {
		new Thread(new Runnable() {
			public void run() {
				download();
			}
		}, "TilePackager").start();
	}

	private void download() {
		final int total = countTiles(north, south, east, west, minZoom, maxZoom);
		report(total, 0);
		File folder = OpenStreetMapTileProviderConstants.OSMDROID_PATH;
		File archive = new File(folder, source.name() + "-" + System.currentTimeMillis() + ".zip");
		int count = 0;
		try {
			folder.mkdirs();
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive));
			try {
				for (int zoom = minZoom; zoom <= maxZoom; zoom++) {
					Point northWest = tile(north, west, zoom);
					Point southEast = tile(south, east, zoom);
					for (int x = northWest.x; x <= southEast.x; x++) {
						for (int y = northWest.y; y <= southEast.y; y++) {
							MapTile tile = new MapTile(zoom, x, y);
							zip.putNextEntry(new ZipEntry(source.getTileRelativeFilenameString(tile)));
							fetch(source.getTileURLString(tile), zip);
							zip.closeEntry();
							report(total, ++count);
						}
					}
				}
			} finally {
				zip.close();
			}
		} catch (IOException e) {
			archive.delete();
			uiHandler.post(new Runnable() {
				public void run() {
					callback.onDownloadFailed();
				}
			});
			return;
		}
		final int tileCount = count;
		uiHandler.post(new Runnable() {
			public void run() {
				callback.onDownloadSucceeded(tileCount);
			}
		});
	}

	private void report(final int total, final int count) {
		uiHandler.post(new Runnable() {
			public void run() {
				callback.onDownloadProgress(total, count);
			}
		});
	}

	/** Copies one tile from the server into the archive. */
	private static void fetch(String url, ZipOutputStream zip) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		connection.setRequestProperty("User-Agent", "GPS Grid Reference");
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) != -1;) {
				zip.write(buffer, 0, read);
			}
			in.close();
		} finally {
			connection.disconnect();
		}
	}
}
