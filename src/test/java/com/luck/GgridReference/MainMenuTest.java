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
	public void eachEntryStartsItsScreen() {
		MainMenuView menu = Robolectric.buildActivity(MainMenuView.class).setup().get();
		for (int i = 0; i < MainMenuView.ENTRIES.length; i++) {
			assertEquals(MainMenuView.ENTRIES[i][0], menu.getListAdapter().getItem(i));
			menu.getListView().performItemClick(null, i, i);
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(((Class<?>) MainMenuView.ENTRIES[i][1]).getName(), started.getComponent().getClassName());
		}
	}
}
