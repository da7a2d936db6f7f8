package com.luck.GgridReference;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

/**
 * Stored waypoint sets in table WAYPOINT_DATA(ID, NAME, COORDINATES). COORDINATES holds the text
 * of the points list, "[latE6,lonE6, latE6,lonE6]".
 */
public class WaypointDatabase {
	public static final String TABLE = "WAYPOINT_DATA";

	/** The order of the rows a query returns. */
	public enum Mode {
		DEFAULT("ID");

		final String column;

		Mode(String column) {
			this.column = column;
		}
	}

	public final SQLiteOpenHelper helper;

	public WaypointDatabase(Context context) {
		helper = new SQLiteOpenHelper(context, "waypoints.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, COORDINATES TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * The set with the given id, or every set when id is 0, ordered by mode; ascending false gives
	 * the newest first.
	 */
	public ArrayList<WaypointData> getWaypoints(int id, Mode mode, boolean ascending) {
		ArrayList<WaypointData> waypoints = new ArrayList<WaypointData>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { "ID", "NAME", "COORDINATES" },
				id == 0 ? null : "ID = ?", id == 0 ? null : new String[] { String.valueOf(id) }, null, null,
				mode.column + (ascending ? " ASC" : " DESC"));
		try {
			while (cursor.moveToNext()) {
				WaypointData waypoint = new WaypointData();
				waypoint.id = cursor.getInt(0);
				waypoint.name = cursor.getString(1);
				waypoint.setPoints(parsePoints(cursor.getString(2)));
				waypoints.add(waypoint);
			}
		} finally {
			cursor.close();
		}
		return waypoints;
	}

	/** Stores a new set and gives it the id it was stored under. */
	public long insertWaypoint(WaypointData waypoint) {
		long id = helper.getWritableDatabase().insert(TABLE, null, values(waypoint));
		waypoint.id = (int) id;
		return id;
	}

	public void updateWaypoint(WaypointData waypoint) {
		helper.getWritableDatabase().update(TABLE, values(waypoint), "ID = ?", new String[] { String.valueOf(waypoint.id) });
	}

	private static ContentValues values(WaypointData waypoint) {
		ContentValues values = new ContentValues();
		values.put("NAME", waypoint.name);
		values.put("COORDINATES", waypoint.getPoints().toString());
		return values;
	}

	/** Reads back the text of a points list. */
	static ArrayList<GeoPoint> parsePoints(String text) {
		ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
		String inner = text.substring(1, text.length() - 1).trim();
		if (inner.length() > 0) {
			for (String point : inner.split(",\\s")) {
				String[] e6 = point.split(",");
				points.add(new GeoPoint(Integer.parseInt(e6[0].trim()), Integer.parseInt(e6[1].trim())));
			}
		}
		return points;
	}
}
