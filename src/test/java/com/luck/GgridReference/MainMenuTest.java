package com.luck.GgridReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.LorbeNo.ViewFileExplorer;
import com.luck.LorbeNo.GPX.GpxFileImportBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void eachEntryStartsItsScreen() {
		MainMenuView menu = Robolectric.buildActivity(MainMenuView.class).setup().get();
		for (int i = 0; i < MainMenuView.ENTRIES.length; i++) {
			assertEquals(MainMenuView.ENTRIES[i][0], menu.getListAdapter().getItem(i));
			menu.getListView().performItemClick(null, i, i);
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) MainMenuView.ENTRIES[i][1]).getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void importGpxHandsThePickedFileToTheImporter() {
		MainMenuView menu = Robolectric.buildActivity(MainMenuView.class).setup().get();
		int entry = 0;
		while (!"Import GPX".equals(MainMenuView.ENTRIES[entry][0])) {
			entry++;
		}
		menu.getListView().performItemClick(null, entry, entry);
		Intent picker = shadowOf(menu).getNextStartedActivity();
		assertEquals(ViewFileExplorer.class.getName(), picker.getComponent().getClassName());
		Uri file = Uri.parse("file:///sdcard/walk.gpx");
		shadowOf(menu).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
		Intent importer = shadowOf(menu).getNextStartedActivity();
		assertEquals(GpxFileImportBroadcastReceiver.class.getName(), importer.getComponent().getClassName());
		assertEquals(file, importer.getData());
	}
}
