// Stand-in for the Sony SmartWatch extension SDK's constants (obfuscated names a_2, a_3).
package com.sonyericsson.extras.liveview.smartwatch;

public final class a_2 {
	private a_2() {
	}

	/** The actions of SmartWatchExtensionService.a(action, value). */
	public static final class a_3 {
		public static final String ACTION_SET_ACCURACY = "SET_ACCURACY";
		public static final String ACTION_SET_ALTITUDE = "SET_ALTITUDE";
		public static final String ACTION_SET_ETA_MINUTE = "SET_ETA_MINUTE";
		public static final String ACTION_SET_ETA_TIME = "SET_ETA_TIME";
		public static final String ACTION_SET_GRID = "SET_GRID";
		public static final String ACTION_SET_MAP_FILE_NAME = "SET_MAP_FILE_NAME";
		public static final String ACTION_SET_SPEED = "SET_SPEED";
		public static final String ACTION_SET_SUNRISE = "SET_SUNRISE";
		public static final String ACTION_SET_SUNSET = "SET_SUNSET";
		public static final String ACTION_SET_WAYPOINT_BEARING = "SET_WAYPOINT_BEARING";
		public static final String ACTION_SET_WAYPOINT_MILS = "SET_WAYPOINT_MILS";

		private a_3() {
		}
	}
}
