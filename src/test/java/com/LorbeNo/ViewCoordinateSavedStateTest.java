package com.LorbeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewCoordinateSavedStateTest {

	@Test
	public void comesBackWholeFromAParcel() {
		ViewCoordinateSavedState state = new ViewCoordinateSavedState();
		state.setScrollX(3);
		state.setScrollY(42);
		state.setCursorX(17);
		state.setCursorY(12);
		Location start = new Location("gps");
		start.setLatitude(51.5);
		start.setLongitude(-0.12);
		state.setStartLocation(start);

		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ViewCoordinateSavedState back = (ViewCoordinateSavedState) ViewCoordinateSavedState.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals(3, back.getScrollX());
		assertEquals(42, back.getScrollY());
		assertEquals(17, back.getCursorX());
		assertEquals(12, back.getCursorY());
		assertEquals(51.5, back.getStartLocation().getLatitude(), 0);
		assertEquals(-0.12, back.getStartLocation().getLongitude(), 0);
		assertNull(back.getEndLocation());
	}
}
