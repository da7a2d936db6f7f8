/*
 * Round-trips a ViewCoordinateSavedState through a Parcel. The test sets the waypoint index and
 * id, both zoom levels and a current location, writes the state, rewinds the parcel and rebuilds
 * the state through CREATOR. It then checks each value, including that the target location, which
 * was never set, comes back null.
 */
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
		state.setWaypointIndex(3);
		state.setWaypointId(42);
		state.setMapZoom(17);
		state.setOsmZoom(12);
		Location start = new Location("gps");
		start.setLatitude(51.5);
		start.setLongitude(-0.12);
		state.setCurrentLocation(start);

		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		// Writing leaves the parcel position at the end, so it must be rewound to 0 or
		// createFromParcel would read past the data.
		parcel.setDataPosition(0);
		ViewCoordinateSavedState back = (ViewCoordinateSavedState) ViewCoordinateSavedState.CREATOR.createFromParcel(parcel);
		// The parcel is recycled once the copy is built; the asserts read the rebuilt object, not
		// the parcel.
		parcel.recycle();

		assertEquals(3, back.getWaypointIndex());
		assertEquals(42, back.getWaypointId());
		assertEquals(17, back.getMapZoom());
		assertEquals(12, back.getOsmZoom());
		assertEquals(51.5, back.getCurrentLocation().getLatitude(), 0);
		assertEquals(-0.12, back.getCurrentLocation().getLongitude(), 0);
		// No target was set, so this checks that an absent location survives as null rather than
		// becoming a default Location.
		assertNull(back.getTargetLocation());
	}
}
