/*
 * Shows a list of waypoints with their coordinates, their distance from the current location and a
 * live bearing, plus controls for switching between waypoints automatically. onCreate reads the
 * selected index, the waypoint list and the current location from the launching Intent. It then
 * sets the check box and distance seek bar from AppPreferences and attaches the listeners and the
 * list adapter. Each row pairs a WaypointDialogDataItem with the shared currentLocation, so the
 * Intent must supply a location.
 */
package com.LorbeNo;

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

import com.luck.GgridReference.AppPreferences;
import com.luck.GgridReference.AutoSwitchCheckListener;
import com.luck.GgridReference.AutoSwitchDistanceListener;
import com.luck.GgridReference.BearingUpdateListener;
import com.luck.GgridReference.DistanceFormatter;
import com.luck.GgridReference.WaypointDialogDataItem;
import com.luck.GgridReference.WaypointItemClickListener;
import com.luck.LorbeNo.Compass.WaypointBearingView;
import com.luck.GgridReference.Converters.CoordinateFormatter;
import com.luck.GgridReference.Utils.ThemeHelper;

import java.util.ArrayList;

public class WaypointDialog extends Activity
{
	final class WaypointAdapter extends ArrayAdapter
	{
		ArrayList waypoints = new ArrayList();

		/**
		 * The same list goes to ArrayAdapter and to the waypoints field, so the row count and the
		 * row data come from one list.
		 */
		public WaypointAdapter(Context context,
				ArrayList waypoints)
		{
			super(context, 0, 0, waypoints);
			this.waypoints = waypoints;
		}

		public final View getView(int position, View convertView,
				ViewGroup viewGroup)
		{
			View itemView = ((LayoutInflater) WaypointDialog.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.waypoint_dialog_list_item, null);
			TextView indexText = (TextView) itemView
					.findViewById(R.id.tvWaypointDialogListItemIndex);
			TextView coordText = (TextView) itemView
					.findViewById(R.id.tvWaypointDialogListItemCoordinate);
			TextView compassText = (TextView) itemView
					.findViewById(R.id.tvWaypointDialogListItemCompass);
			TextView milText = (TextView) itemView
					.findViewById(R.id.tvWaypointDialogListItemMils);
			TextView distanceText = (TextView) itemView
					.findViewById(R.id.tvWaypointDialogListItemDistance);
			final WaypointBearingView bearingView = (WaypointBearingView) itemView
					.findViewById(R.id.waypointBearingView);
			// Every inflated row starts its own bearing view listening, and that row's listener
			// writes its compass and mil texts.
			bearingView.startListening();
			bearingView
					.setListener(new BearingUpdateListener(
							this, compassText, milText));
			// Rows are inflated fresh, so only the selected row is turned red and the others keep
			// the layout's colour.
			if (position == selectedIndex)
			{
				// Red marks the selected waypoint.
				indexText.setTextColor(Color.RED);
			}
			WaypointDialogDataItem item = (WaypointDialogDataItem) this.waypoints
					.get(position);
			// Shown 1-based: position 0 is labelled 1.
			indexText.setText(String.valueOf(position + 1));
			coordText.setText(CoordinateFormatter.format(context, item.location));

			// distanceTo gives the metres between the two locations, and DistanceFormatter turns
			// that into text; a null currentLocation would throw here.
			DistanceFormatter distance = new DistanceFormatter(
					currentLocation.distanceTo(item.location), context);
			distanceText.setText(distance.format());

			bearingView.setLocations(currentLocation, item.location);
			return itemView;
		}
	}

	public static String selectedIndexKey = "SelectedWaypointIndex";
	public static String currentLocationKey = "CurrentLocation";
	public static String waypointDataKey = "WaypointData";
	int selectedIndex;
	Context context;
	Location currentLocation;
	CheckBox autoSwitchCheckBox;
	SeekBar distanceSeekBar;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this, this);
		this.context = this;
		setContentView(R.layout.waypoint_dialog);
		ThemeHelper.applyThemeAfterLayout(this, this);

		final Intent intent = getIntent();
		// A missing index defaults to 0, the first waypoint.
		this.selectedIndex = intent.getIntExtra(selectedIndexKey, 0);
		// getExtras must be non-null here, so the launching Intent has to carry these extras.
		final ArrayList dialogData = (ArrayList) intent.getExtras()
				.getSerializable(waypointDataKey);
		this.currentLocation = ((Location) intent.getExtras().getParcelable(
				currentLocationKey));
		this.distanceSeekBar = ((SeekBar) findViewById(R.id.sbAutoSwitchDistance));
		// Stays disabled unless auto-advance is found enabled below.
		this.distanceSeekBar.setEnabled(false);
		this.autoSwitchCheckBox = ((CheckBox) findViewById(R.id.chbAutoSwitch));

		// The initial checked state and distance are set before the listeners are attached, so
		// loading them fires neither AutoSwitchCheckListener nor AutoSwitchDistanceListener.
		if (new AppPreferences(this).isAutoAdvanceEnabled())
		{
			this.autoSwitchCheckBox.setChecked(true);
			this.distanceSeekBar.setEnabled(true);
			this.distanceSeekBar.setProgress(new AppPreferences(
					this.context).getAutoAdvanceDistance());
		}

		this.autoSwitchCheckBox
				.setOnCheckedChangeListener(new AutoSwitchCheckListener(
						this));
		this.distanceSeekBar
				.setOnSeekBarChangeListener(new AutoSwitchDistanceListener(this));

		final ListView list = (ListView) findViewById(R.id.lvWaypointDialog);
		list.setAdapter(new WaypointAdapter(this, dialogData));
		list.setOnItemClickListener(new WaypointItemClickListener(this));
		// Moves the list to the selected waypoint's row.
		list.setSelection(this.selectedIndex);
	}
}
