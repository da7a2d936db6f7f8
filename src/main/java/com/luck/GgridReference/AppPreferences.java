package com.luck.GgridReference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences so that the preference screens write
 * the same keys. Numbers are stored as text, as list and text preferences store them.
 */
public class AppPreferences {
	public static final String KEY_COORDINATE_SYSTEM = "CoordinateSystem";
	public static final String KEY_GRID_PRECISION = "GridPrecision";
	public static final String KEY_DISTANCE_UNIT = "DistanceUnit";
	public static final String KEY_UPDATE_INTERVAL = "UpdateInterval";
	public static final String KEY_REFRESH_RATE = "RefreshRate";
	public static final String KEY_MAP_MODE = "MapMode";
	public static final String KEY_TILE_SOURCE = "TileSource";
	public static final String KEY_HELP_ENABLED = "HelpEnabled";
	public static final String KEY_SANDBOX_ENABLED = "SandboxEnabled";
	public static final String KEY_SMART_WATCH_ENABLED = "SmartWatchEnabled";
	public static final String KEY_UPDATE_DELAY = "UpdateDelay";
	public static final String KEY_AUTO_ADVANCE = "AutoAdvance";
	public static final String KEY_AUTO_ADVANCE_DISTANCE = "AutoAdvanceDistance";
	public static final String KEY_NO_DOWNLOAD_IN_PROGRESS = "NoDownloadInProgress";

	private final Context context;
	private SharedPreferences preferences;

	public AppPreferences(Context context) {
		this.context = context;
		reload();
	}

	/** Reads the stored settings again, e.g. after a preference screen changed them. */
	public void reload() {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	private int getNumber(String key, int defaultValue) {
		return Integer.parseInt(preferences.getString(key, String.valueOf(defaultValue)));
	}

	private void setNumber(String key, long value) {
		preferences.edit().putString(key, String.valueOf(value)).commit();
	}

	public CoordinateFormat getCoordinateSystem() {
		return CoordinateFormat.valueOf(preferences.getString(KEY_COORDINATE_SYSTEM, CoordinateFormat.GridReference.name()));
	}

	public void setCoordinateSystem(CoordinateFormat format) {
		preferences.edit().putString(KEY_COORDINATE_SYSTEM, format.name()).commit();
	}

	/** Figures of an OS grid reference: 2, 4, 6, 8 or 10. */
	public int getGridPrecision() {
		return getNumber(KEY_GRID_PRECISION, 10);
	}

	public void setGridPrecision(int figures) {
		setNumber(KEY_GRID_PRECISION, figures);
	}

	public DistanceUnit getDistanceUnit() {
		return DistanceUnit.valueOf(preferences.getString(KEY_DISTANCE_UNIT, DistanceUnit.km.name()));
	}

	public void setDistanceUnit(DistanceUnit unit) {
		preferences.edit().putString(KEY_DISTANCE_UNIT, unit.name()).commit();
	}

	/** Minimum time between location updates in ms; stored in seconds, as the settings list offers it. */
	public long getUpdateInterval() {
		return getNumber(KEY_UPDATE_INTERVAL, 8) * 1000L;
	}

	public void setUpdateInterval(long milliseconds) {
		setNumber(KEY_UPDATE_INTERVAL, milliseconds / 1000);
	}

	/** Time between screen refreshes in ms. */
	public int getRefreshRate() {
		return getNumber(KEY_REFRESH_RATE, 1000);
	}

	/** 0 shows the Google map first, 1 the OpenStreetMap map. */
	public int getMapMode() {
		return getNumber(KEY_MAP_MODE, 0);
	}

	public void setMapMode(int mode) {
		setNumber(KEY_MAP_MODE, mode);
	}

	/** The online tile source, by the name the settings list shows. */
	public String getTileSource() {
		return preferences.getString(KEY_TILE_SOURCE, "OSM (Default)");
	}

	public void setTileSource(String name) {
		preferences.edit().putString(KEY_TILE_SOURCE, name).commit();
	}

	public boolean isHelpEnabled() {
		return preferences.getBoolean(KEY_HELP_ENABLED, true);
	}

	/** Whether values are sent to the LiveView plug-in. */
	public boolean isSandboxEnabled() {
		return preferences.getBoolean(KEY_SANDBOX_ENABLED, false);
	}

	public boolean isSmartWatchEnabled() {
		return preferences.getBoolean(KEY_SMART_WATCH_ENABLED, false);
	}

	/** Time between LiveView screen updates in ms. */
	public int getUpdateDelay() {
		return getNumber(KEY_UPDATE_DELAY, 3000);
	}

	/** Whether the target moves on to the next waypoint once it is near. */
	public boolean isAutoAdvanceEnabled() {
		return preferences.getBoolean(KEY_AUTO_ADVANCE, false);
	}

	public void setAutoAdvanceEnabled(boolean enabled) {
		preferences.edit().putBoolean(KEY_AUTO_ADVANCE, enabled).commit();
	}

	/** Distance in metres to the next waypoint at which the target moves on. */
	public int getAutoAdvanceDistance() {
		return getNumber(KEY_AUTO_ADVANCE_DISTANCE, 30);
	}

	public void setAutoAdvanceDistance(int metres) {
		setNumber(KEY_AUTO_ADVANCE_DISTANCE, metres);
	}

	/** True while no offline-map download runs; a download sets it false until it ends. */
	public boolean isNoDownloadInProgress() {
		return preferences.getBoolean(KEY_NO_DOWNLOAD_IN_PROGRESS, true);
	}

	public void setNoDownloadInProgress(boolean idle) {
		preferences.edit().putBoolean(KEY_NO_DOWNLOAD_IN_PROGRESS, idle).commit();
	}
}
