/*
 * Seeds the place-marker database with three rows whose dates are out of name order, then checks
 * two list screens over it. ViewManagePlaceMarkerMain lists by name, and its Edit action opens
 * PlaceMarkerEditor, whose save returns result 1 and makes the list reload. The com.LorbeNo screen
 * lists by date, oldest first, and Remove deletes the row from the database. Both screens offer
 * the same tap dialog, whose second item is "Remove".
 */
package com.luck.GgridReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.luck.GgridReference.placemarker.PlaceMarkerDatabase;
import com.luck.GgridReference.placemarker.PlaceMarkerEditor;
import com.luck.GgridReference.placemarker.PlaceMarkerSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaceMarkerScreensTest {
	private Context context;

	@Before
	public void storeMarkers() {
		// Runs AsyncTask work inline, so list loads finish before the rows are read.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		// This query makes PlaceMarkerDatabase create the file and table first, as OPEN_READWRITE
		// below opens only an existing database.
		new PlaceMarkerDatabase(context).query(0, PlaceMarkerDatabase.SortOrder.NAME, true);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("placemarkers.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		// Name, comment and date; the dates 1000, 3000 and 2000 give an order different from the
		// names.
		String[][] rows = { { "Beta", "second", "1000" }, { "Alpha", "first", "3000" }, { "Gamma", "third", "2000" } };
		for (String[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("NAME", row[0]);
			values.put("COMMENT", row[1]);
			values.put("DATE", Long.parseLong(row[2]));
			db.insert(PlaceMarkerDatabase.TABLE, null, values);
		}
		db.close();
	}

	/** The name and comment each row of the list shows. */
	private static List<String> rows(ListView list) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time.
			android.view.View row = list.getAdapter().getView(i, null, list);
			shown.add(((TextView) row.findViewById(R.id.tvPlaceMarkerSetName)).getText() + "/"
					+ ((TextView) row.findViewById(R.id.tvPlaceMarkerSetComment)).getText());
		}
		return shown;
	}

	/**
	 * row is the list position and action the dialog item: 0 edits and 1 removes, going by the two
	 * tests.
	 */
	private static void choose(ListView list, int row, int action) {
		shadowOf(list).performItemClick(row);
		assertEquals("Remove", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[1]);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void editChangesTheStoredMarkerAndTheListReloads() {
		ViewManagePlaceMarkerMain activity = Robolectric.buildActivity(ViewManagePlaceMarkerMain.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lvPlaceMarkerSet);
		assertEquals(List.of("Alpha/first", "Beta/second", "Gamma/third"), rows(list));

		// Row 1 in name order is "Beta".
		choose(list, 1, 0);
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(PlaceMarkerEditor.class.getName(), edit.getComponent().getClassName());
		PlaceMarkerEditor editor = Robolectric.buildActivity(PlaceMarkerEditor.class, edit).setup().get();
		EditText name = (EditText) editor.findViewById(R.id.etPlaceMarkerName);
		assertEquals("Beta", name.getText().toString());
		name.setText("Zeta");
		((EditText) editor.findViewById(R.id.etPlaceMarkerComment)).setText("renamed");
		editor.findViewById(R.id.btnPlaceMarkerSave).performClick();
		// Result code 1 is what the save returns and what the list is handed below to reload.
		assertEquals(1, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());

		shadowOf(activity).receiveResult(edit, 1, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Reloaded from the database, so "Zeta" moves to the end of the name order.
		assertEquals(List.of("Alpha/first", "Gamma/third", "Zeta/renamed"), rows(list));
	}

	@Test
	public void oldScreenListsByDateAndRemoveDeletesTheMarker() {
		Activity activity = Robolectric.buildActivity(com.LorbeNo.ViewManagePlaceMarkerMain.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lvPlaceMarkerSet);
		assertEquals(List.of("Beta/second", "Gamma/third", "Alpha/first"), rows(list));

		// Row 1 in date order is "Gamma", date 2000, so that row is removed.
		choose(list, 1, 1);
		assertEquals(List.of("Beta/second", "Alpha/first"), rows(list));
		// With false the name order comes back reversed, "Beta" before "Alpha", which the two
		// asserts below rely on.
		ArrayList<PlaceMarkerSet> stored = new PlaceMarkerDatabase(context).query(0, PlaceMarkerDatabase.SortOrder.NAME, false);
		assertEquals(2, stored.size());
		assertEquals("Beta", stored.get(0).name);
		assertEquals("Alpha", stored.get(1).name);
	}
}
