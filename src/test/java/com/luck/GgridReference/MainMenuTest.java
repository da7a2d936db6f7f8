package com.luck.GgridReference;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void anEntryStartsItsScreen() {
		MainMenuView menu = Robolectric.buildActivity(MainMenuView.class).setup().get();
		assertEquals("Offline maps", menu.getListAdapter().getItem(0));
		menu.getListView().performItemClick(null, 0, 0);
		Intent started = shadowOf(menu).getNextStartedActivity();
		assertEquals(ViewTileDownloader.class.getName(), started.getComponent().getClassName());
	}
}
