/*
 * Shows waypoints passed in through the intent, with each row's coordinate, its distance from the
 * current location and a live bearing, along with controls for automatically advancing to the next
 * waypoint. onCreate reads the selected index, the serialized waypoint list and the current
 * Location from the extras, and sets up the auto-switch checkbox and seek bar from AppPreferences.
 * It then binds the list to WaypointAdapter and scrolls to the selected row. The adapter numbers
 * rows from 1 and shows the selected row's number in red.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.luck.LorbeNo.Compass.WaypointBearingView;
import com.luck.GgridReference.Converters.CoordinateFormatter;
import com.luck.GgridReference.Utils.ThemeHelper;

import java.util.ArrayList;

public class WaypointDialog extends Activity {

	/**
	 * Callers must store their extras under these three keys; the fields are static but not final.
	 */
	public static String selectedWaypointIndexKey = "SelectedWaypointIndex";
	public static String currentLocationKey = "CurrentLocation";
	public static String waypointDataKey = "WaypointData";

	SeekBar autoSwitchDistanceBar;
	CheckBox autoSwitchCheckBox;
	Location currentLocation;
	Context context;
	int selectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this, this);
		context = this;
		setContentView(R.layout.waypoint_dialog);
		ThemeHelper.applyThemeAfterLayout(this, this);

		Intent intent = getIntent();
		// The index defaults to 0 when absent, but the next two reads call getExtras() directly,
		// so the intent must carry extras.
		selectedIndex = intent.getIntExtra(selectedWaypointIndexKey, 0);
		ArrayList<WaypointDialogDataItem> waypointData = (ArrayList<WaypointDialogDataItem>)intent.getExtras().getSerializable(waypointDataKey);
		currentLocation = intent.getExtras().getParcelable(currentLocationKey);

		autoSwitchDistanceBar = (SeekBar) findViewById(R.id.sbAutoSwitchDistance);
		// The seek bar starts disabled and is enabled only when auto-advance is on in the
		// preferences.
		autoSwitchDistanceBar.setEnabled(false);

		autoSwitchCheckBox = (CheckBox) findViewById(R.id.chbAutoSwitch);
		AppPreferences settings = new AppPreferences(this);

		if (settings.isAutoAdvanceEnabled()) {
			autoSwitchCheckBox.setChecked(true);
			autoSwitchDistanceBar.setEnabled(true);
			autoSwitchDistanceBar.setProgress(new AppPreferences(context).getAutoAdvanceDistance());
		}

		autoSwitchCheckBox.setOnCheckedChangeListener(new AutoSwitchCheckListener(this));
		autoSwitchDistanceBar.setOnSeekBarChangeListener(new AutoSwitchDistanceListener(this));

		ListView waypointListView = (ListView) findViewById(R.id.lvWaypointDialog);
		waypointListView.setAdapter(new WaypointAdapter(this, waypointData));
		waypointListView.setOnItemClickListener(new WaypointItemClickListener(this));
		// Scrolls the list so that the selected waypoint's row is visible when the dialog opens.
		waypointListView.setSelection(selectedIndex);
	}

	final class WaypointAdapter extends ArrayAdapter<WaypointDialogDataItem> {

		ArrayList<WaypointDialogDataItem> items = new ArrayList<WaypointDialogDataItem>();

		public WaypointAdapter(Context context, ArrayList<WaypointDialogDataItem> items) {
			super(context, 0, 0, items);
			this.items = items;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored, so no state carries
			// over from earlier rows.
			View view = inflater.inflate(R.layout.waypoint_dialog_list_item, null);

			TextView indexTextView = (TextView) view.findViewById(R.id.tvWaypointDialogListItemIndex);
			TextView descriptionTextView = (TextView) view.findViewById(R.id.tvWaypointDialogListItemCoordinate);
			// compassTextView is bound to the Compass id and milsTextView to the Mils id.
			// They are passed to the listener in this order.
			TextView compassTextView = (TextView) view.findViewById(R.id.tvWaypointDialogListItemCompass);
			TextView milsTextView = (TextView) view.findViewById(R.id.tvWaypointDialogListItemMils);
			TextView distanceTextView = (TextView) view.findViewById(R.id.tvWaypointDialogListItemDistance);
			WaypointBearingView bearingView = (WaypointBearingView) view.findViewById(R.id.waypointBearingView);

			// Each new row starts its own bearing view listening, and the listener writes the
			// bearing into the compass and mils text views.
			bearingView.startListening();
			bearingView.setListener(new BearingUpdateListener(this, compassTextView, milsTextView));

			// Only the selected row is coloured red; since every row is freshly inflated, other
			// rows need no colour reset.
			if (position == selectedIndex) {
				indexTextView.setTextColor(Color.RED);
			}

			WaypointDialogDataItem item = items.get(position);

			// Positions start at 0, so the first waypoint is shown as "1".
			indexTextView.setText(String.valueOf(position + 1));
			descriptionTextView.setText(CoordinateFormatter.format(context, item.location));
			// distanceTo gives metres, which DistanceFormatter turns into display text;
			// currentLocation must be non-null, or this line throws.
			distanceTextView.setText(new DistanceFormatter(currentLocation.distanceTo(item.location), context).format());
			bearingView.setLocations(currentLocation, item.location);

			return view;
		}
	}
}
