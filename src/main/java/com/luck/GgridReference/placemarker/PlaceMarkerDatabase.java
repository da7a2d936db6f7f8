package com.luck.GgridReference.placemarker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stored place markers in table PLACE_MARKER(ID, NAME, COMMENT, DATE); DATE is the time the row
 * was stored, in ms.
 */
public class PlaceMarkerDatabase {
	public static final String TABLE = "PLACE_MARKER";

	/** The order of the rows a query returns. */
	public enum SortOrder {
		NAME("NAME"), ORDER_BY_DATE("DATE");

		final String column;

		SortOrder(String column) {
			this.column = column;
		}
	}

	private final SQLiteOpenHelper helper;

	public PlaceMarkerDatabase(Context context) {
		helper = new SQLiteOpenHelper(context, "placemarkers.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, NAME TEXT, COMMENT TEXT, DATE INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The marker with the given id, or every marker when id is 0, in the given order. */
	public ArrayList<PlaceMarkerSet> query(long id, SortOrder order, boolean ascending) {
		ArrayList<PlaceMarkerSet> markers = new ArrayList<PlaceMarkerSet>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[] { "ID", "NAME", "COMMENT" },
				id == 0 ? null : "ID = ?", id == 0 ? null : new String[] { String.valueOf(id) }, null, null,
				order.column + (ascending ? " ASC" : " DESC"));
		try {
			while (cursor.moveToNext()) {
				PlaceMarkerSet marker = new PlaceMarkerSet();
				marker.id = cursor.getInt(0);
				marker.name = cursor.getString(1);
				marker.comment = cursor.getString(2);
				markers.add(marker);
			}
		} finally {
			cursor.close();
		}
		return markers;
	}

	/** Stores the marker's name and comment under its id. */
	public void update(PlaceMarkerSet marker) {
		ContentValues values = new ContentValues();
		values.put("NAME", marker.name);
		values.put("COMMENT", marker.comment);
		helper.getWritableDatabase().update(TABLE, values, "ID = ?", new String[] { String.valueOf(marker.id) });
	}

	public void delete(PlaceMarkerSet marker) {
		helper.getWritableDatabase().delete(TABLE, "ID = ?", new String[] { String.valueOf(marker.id) });
	}
}
