/*
 * Taps rows of the ViewSettings and com.LorbeNo.ViewSettings screens under Robolectric and checks
 * what each row opens, stores or sends. A row is tapped by building its view from the list adapter
 * and clicking it. The dialog it opens is read through ShadowAlertDialog, and its items are picked
 * through the shadow. Choices are read back with a fresh AppPreferences, so a value picked on one
 * screen instance must show on another and on the other screen.
 */
package com.luck.GgridReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	/**
	 * Builds and sets up a new ViewSettings on every call, so each tap sees only what is stored.
	 * The row view is made by the adapter with no recycled view, then clicked. The activity is
	 * returned so the caller can read the activities it started and its preferences.
	 */
	private static ViewSettings clickRow(int row) {
		ViewSettings activity = Robolectric.buildActivity(ViewSettings.class).setup().get();
		activity.adapter.getView(row, null, activity.getListView()).performClick();
		return activity;
	}

	/**
	 * Same tap for a com.LorbeNo.ViewSettings the caller has built; its rows come from
	 * getListAdapter.
	 */
	private static void clickOldRow(com.LorbeNo.ViewSettings activity, int row) {
		activity.getListAdapter().getView(row, null, activity.getListView()).performClick();
	}

	@Test
	public void unitRowOffersTheStoredUnitAndStoresTheChoice() {
		clickRow(3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// km is the default unit, third of ft, m, km, mi.
		assertEquals(2, dialog.getListView().getCheckedItemPosition());
		// Item 3 is mi; picking it must store the unit and also close the dialog.
		shadowOf(dialog).clickOnItem(3);
		assertEquals(DistanceUnit.mi, new AppPreferences(dialog.getContext()).getDistanceUnit());
		assertTrue(!dialog.isShowing());
	}

	@Test
	public void intervalChosenOnTheOldScreenIsWhatTheNewScreenAndTheGpsRead() {
		com.LorbeNo.ViewSettings old = Robolectric.buildActivity(com.LorbeNo.ViewSettings.class).setup().get();
		clickOldRow(old, 2);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The default 8 seconds is preselected; pick 15 seconds.
		assertEquals("8", dialog.getListView().getItemAtPosition(dialog.getListView().getCheckedItemPosition()));
		// Item 4 must be the 15-second entry: it is stored as 15000 ms and then shows checked as
		// "15" on the other settings screen.
		shadowOf(dialog).clickOnItem(4);

		// ViewCoordinate takes getUpdateInterval() as the minimum time between updates, in ms.
		assertEquals(15000L, new AppPreferences(old).getUpdateInterval());
		clickRow(2);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("15", again.getListView().getItemAtPosition(again.getListView().getCheckedItemPosition()));
	}

	@Test
	public void coordinateSystemAndTileSourceRowsStoreTheChoice() {
		clickRow(0);
		// Row 0 is the coordinate system, where item 7 is Maidenhead; row 1 is the tile source.
		// Each tap uses its own activity, so the two choices meet only in stored preferences.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(7);
		ViewSettings activity = clickRow(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		AppPreferences preferences = new AppPreferences(activity);
		assertEquals(CoordinateFormat.Maidenhead, preferences.getCoordinateSystem());
		assertEquals("UK OS map", preferences.getTileSource());
	}

	@Test
	public void helpRowsShowTheirText() {
		clickRow(4);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(".gpx file"));
		com.LorbeNo.ViewSettings old = Robolectric.buildActivity(com.LorbeNo.ViewSettings.class).setup().get();
		clickOldRow(old, 5);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("osmdroid folder"));
	}

	@Test
	public void websiteAndVoteRowsOpenTheStorePage() {
		// Rows 6 and 7 must each start a VIEW intent to the same store page, each from a fresh
		// activity.
		for (int row : new int[] { 6, 7 }) {
			ViewSettings activity = clickRow(row);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals("market://details?id=com.LorbeNo", intent.getDataString());
		}
		com.LorbeNo.ViewSettings old = Robolectric.buildActivity(com.LorbeNo.ViewSettings.class).setup().get();
		clickOldRow(old, 7);
		assertEquals("market://details?id=com.LorbeNo", shadowOf(old).getNextStartedActivity().getDataString());
	}

	@Test
	public void reportRowSendsTheLastKeptReport() {
		ViewSettings activity = Robolectric.buildActivity(ViewSettings.class).setup().get();
		// Two reports are kept in turn, and the row must send only the second, so each report
		// replaces the last. The sent text also names the reporting activity's class.
		CrashHandler.report(activity, activity, new IllegalStateException("first problem"));
		CrashHandler.report(activity, activity, new IllegalArgumentException("second problem"));
		activity.adapter.getView(8, null, activity.getListView()).performClick();

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("second problem"));
		assertTrue(text.contains("com.luck.GgridReference.ViewSettings"));
		assertTrue(!text.contains("first problem"));

		// The other settings screen reads and sends the same kept report.
		com.LorbeNo.ViewSettings old = Robolectric.buildActivity(com.LorbeNo.ViewSettings.class).setup().get();
		clickOldRow(old, 8);
		Intent oldSend = shadowOf(old).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(oldSend.getStringExtra(Intent.EXTRA_TEXT).contains("second problem"));
	}

	@Test
	public void installedHandlerKeepsTheCrashAndPassesItOn() {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> passedOn = new ArrayList<Throwable>();
		// The recording handler is in place before the CrashHandler is built and called. The crash
		// must reach it exactly once and also be kept as the last report.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
		try {
			ViewSettings activity = Robolectric.buildActivity(ViewSettings.class).setup().get();
			RuntimeException crash = new RuntimeException("crashed");
			new CrashHandler(activity, activity).uncaughtException(Thread.currentThread(), crash);
			assertEquals(List.of(crash), passedOn);
			assertTrue(CrashHandler.getLastReport(activity).contains("crashed"));
		} finally {
			// The default handler is JVM wide, so it is put back for the tests that follow.
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}
}
