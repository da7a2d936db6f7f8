/*
 * Robolectric tests that run the same checks against two waypoint dialog activities, the
 * WaypointDialog in this package and com.LorbeNo.WaypointDialog. Before each test, setUp registers
 * a shadow orientation sensor and stores grid reference, six-digit precision and metre settings.
 * intent builds the launch extras from three locations and passes them through a Parcel. Each test
 * launches both activities with those extras and hands each one to a shared assertion helper. The
 * static sensors and orientation fields are reassigned in every setUp so that the static helpers
 * can fire sensor events at the dialog under test.
 */
package com.luck.GgridReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class WaypointDialogTest {

	/**
	 * Application context; new AppPreferences built from it are expected to read the settings the
	 * dialogs write.
	 */
	private Context context;
	/**
	 * Static so that the static assertShowsWaypoints can post orientation events; it is replaced
	 * on every setUp.
	 */
	private static ShadowSensorManager sensors;
	private static Sensor orientation;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Each row's bearing arrow listens to the orientation sensor.
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		// Added to the shadow manager so the rows can register for an orientation sensor; the same
		// instance is later the target of sent events.
		orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		sensors.addSensor(orientation);
		AppPreferences settings = new AppPreferences(context);
		// These three settings fix the formats the assertions match: a six-digit grid reference
		// such as "TQ336805" and distances ending in " m".
		settings.setCoordinateSystem(CoordinateFormat.GridReference);
		settings.setGridPrecision(6);
		settings.setDistanceUnit(DistanceUnit.m);
	}

	/**
	 * Provider name "test" and a fixed altitude of 12.5 metres; only latitude and longitude vary
	 * between calls.
	 */
	private static Location at(double lat, double lon) {
		Location location = new Location("test");
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setAltitude(12.5);
		return location;
	}

	/** The extras as ViewCoordinate sends them, passed through a parcel as between activities. */
	private Intent intent(Class<? extends Activity> dialog) {
		// The first waypoint lies on the same point as CurrentLocation, so its row must read "0
		// m". The second, at index 1, is the row whose coordinate, distance and bearing are
		// checked.
		ArrayList<WaypointDialogDataItem> items = new ArrayList<WaypointDialogDataItem>();
		items.add(new WaypointDialogDataItem(at(51.5007, -0.1246)));
		items.add(new WaypointDialogDataItem(at(51.5081, -0.0759)));
		items.add(new WaypointDialogDataItem(at(51.5138, -0.0984)));
		Bundle extras = new Bundle();
		extras.putInt("SelectedWaypointIndex", 1);
		extras.putParcelable("CurrentLocation", at(51.5007, -0.1246));
		extras.putSerializable("WaypointData", items);
		// Writing the Bundle out and reading it back makes the Serializable list and the
		// Parcelable location really cross a parcel. The class loader of WaypointDialogDataItem is
		// given so the reading side can resolve that type.
		Parcel parcel = Parcel.obtain();
		extras.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle received = parcel.readBundle(WaypointDialogDataItem.class.getClassLoader());
		parcel.recycle();
		return new Intent(context, dialog).putExtras(received);
	}

	/**
	 * Expects three rows. The second row must show its one-based label "2", its grid reference and
	 * a distance of 34xx metres, and after a heading event it must also show a bearing and mils.
	 * The first row must show "0 m".
	 */
	private static void assertShowsWaypoints(Activity dialog, int listId) {
		ListView list = (ListView) dialog.findViewById(listId);
		assertEquals(3, list.getAdapter().getCount());
		// A null convertView makes the adapter inflate a fresh row view.
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("2", ((TextView) second.findViewById(R.id.tvWaypointDialogListItemIndex)).getText().toString());
		assertEquals("TQ336805",
				((TextView) second.findViewById(R.id.tvWaypointDialogListItemCoordinate)).getText().toString());
		String distance = ((TextView) second.findViewById(R.id.tvWaypointDialogListItemDistance)).getText().toString();
		// Only the first two digits are pinned, so the test does not depend on the exact distance
		// formula; the actual text is the failure message.
		assertTrue(distance, distance.matches("34\\d\\d m"));
		// A heading from the sensor shows the row's bearing in degrees with its name, and in mils.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(orientation, new float[]{10, 0, 0}).build(),
				orientation);
		// This reads the row view inflated before the event, so its text must have been updated by
		// the row's sensor listener, not set at inflation.
		String bearing = ((TextView) second.findViewById(R.id.tvWaypointDialogListItemCompass)).getText().toString();
		// Accepts any whole number of degrees followed by one of the eight compass names.
		assertTrue(bearing, bearing.matches("\\d+\u00b0 (N|NE|E|SE|S|SW|W|NW)"));
		String mils = ((TextView) second.findViewById(R.id.tvWaypointDialogListItemMils)).getText().toString();
		assertTrue(mils, mils.matches("\\d+"));
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("0 m", ((TextView) first.findViewById(R.id.tvWaypointDialogListItemDistance)).getText().toString());
	}

	private static void assertTapReturnsIndex(Activity dialog, int listId) {
		ListView list = (ListView) dialog.findViewById(listId);
		// Position and id are both 2; the dialog must return that position as the "Index" extra
		// with RESULT_OK and then finish.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
		assertEquals(2, shadowOf(dialog).getResultIntent().getIntExtra("Index", -1));
		assertTrue(dialog.isFinishing());
	}

	/**
	 * The distance bar starts disabled, follows the checkbox, and each change must already be
	 * stored when a fresh AppPreferences reads it.
	 */
	private void assertAutoSwitchIsStored(Activity dialog) {
		CheckBox autoSwitch = (CheckBox) dialog.findViewById(R.id.chbAutoSwitch);
		SeekBar distance = (SeekBar) dialog.findViewById(R.id.sbAutoSwitchDistance);
		assertFalse(distance.isEnabled());
		autoSwitch.setChecked(true);
		distance.setProgress(45);
		// ViewCoordinate reads the choice back with these getters.
		AppPreferences settings = new AppPreferences(context);
		assertTrue(distance.isEnabled());
		assertTrue(settings.isAutoAdvanceEnabled());
		assertEquals(45, settings.getAutoAdvanceDistance());
		autoSwitch.setChecked(false);
		assertFalse(distance.isEnabled());
		assertFalse(settings.isAutoAdvanceEnabled());
	}

	@Test
	public void showsEveryWaypointWithCoordinateAndDistance() {
		assertShowsWaypoints(Robolectric.buildActivity(WaypointDialog.class, intent(WaypointDialog.class)).setup().get(),
				R.id.lvWaypointDialog);
		assertShowsWaypoints(Robolectric.buildActivity(com.LorbeNo.WaypointDialog.class,
				intent(com.LorbeNo.WaypointDialog.class)).setup().get(), R.id.lvWaypointDialog);
	}

	@Test
	public void tappedRowReturnsItsIndex() {
		assertTapReturnsIndex(Robolectric.buildActivity(WaypointDialog.class, intent(WaypointDialog.class)).setup().get(),
				R.id.lvWaypointDialog);
		assertTapReturnsIndex(Robolectric.buildActivity(com.LorbeNo.WaypointDialog.class,
				intent(com.LorbeNo.WaypointDialog.class)).setup().get(), R.id.lvWaypointDialog);
	}

	@Test
	public void autoSwitchChoiceIsStoredForViewCoordinate() {
		assertAutoSwitchIsStored(Robolectric.buildActivity(WaypointDialog.class, intent(WaypointDialog.class)).setup().get());
		assertAutoSwitchIsStored(Robolectric.buildActivity(com.LorbeNo.WaypointDialog.class,
				intent(com.LorbeNo.WaypointDialog.class)).setup().get());
	}

	@Test
	public void storedAutoSwitchIsShownWhenTheDialogOpens() {
		// Stored before launch, so each dialog must read the preferences while it is set up in
		// order to pre-check the box and set the bar to 60.
		new AppPreferences(context).setAutoAdvanceEnabled(true);
		new AppPreferences(context).setAutoAdvanceDistance(60);
		// The raw Class array lets one loop launch both activity types with the same checks.
		for (Class<? extends Activity> type : new Class[]{WaypointDialog.class, com.LorbeNo.WaypointDialog.class}) {
			Activity dialog = Robolectric.buildActivity(type, intent(type)).setup().get();
			assertTrue(((CheckBox) dialog.findViewById(R.id.chbAutoSwitch)).isChecked());
			assertEquals(60, ((SeekBar) dialog.findViewById(R.id.sbAutoSwitchDistance)).getProgress());
		}
	}
}
