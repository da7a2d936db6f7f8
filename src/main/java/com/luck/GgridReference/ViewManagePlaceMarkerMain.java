/*
 * Lists the saved place marker sets from PlaceMarkerDatabase in a ListView and offers Edit and
 * Remove actions when a row is tapped. onCreate wires the list and starts LoadPlaceMarkersTask,
 * which runs the query off the UI thread and, on success, swaps in the new list and a fresh
 * adapter. onActivityResult runs the same task again when a result code of 1 comes back. The
 * adapter takes its count and rows from the activity's placeMarkers field, so it always follows
 * the list that was last assigned.
 */
package com.luck.GgridReference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.luck.GgridReference.Menu.MenuManagePlaceMarker;
import com.luck.GgridReference.placemarker.PlaceMarkerDatabase;
import com.luck.GgridReference.placemarker.PlaceMarkerSet;
import com.luck.GgridReference.Utils.ThemeHelper;

import java.util.ArrayList;

public class ViewManagePlaceMarkerMain extends MenuManagePlaceMarker implements AdapterView.OnItemClickListener {

	/**
	 * Starts empty so that onItemClick and the adapter have a list before the first load finishes;
	 * each successful load replaces it as a whole.
	 */
	ArrayList<PlaceMarkerSet> placeMarkers = new ArrayList<PlaceMarkerSet>();

	ListView listView;

	Context context;
	PlaceMarkerAdapter adapter;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only a result code of 1 reloads the list; any other code, including RESULT_OK (-1),
		// leaves it unchanged.
		if (resultCode == 1) {
			new LoadPlaceMarkersTask().execute(0);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this, this);
		context = this;
		setContentView(R.layout.view_manage_place_marker_main);
		ThemeHelper.applyThemeAfterLayout(this, this);

		listView = (ListView) findViewById(R.id.lvPlaceMarkerSet);
		listView.setOnItemClickListener(this);

		new LoadPlaceMarkersTask().execute(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long rowId) {
		// The tapped position indexes placeMarkers directly, which works because the adapter draws
		// its rows from that same list.
		final PlaceMarkerSet placeMarker = placeMarkers.get(index);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String[] actions = { "Edit", "Remove" };

		// The order of actions fixes the index the listener receives when an item is picked: 0 for
		// Edit and 1 for Remove.
		builder.setItems(actions, new PlaceMarkerActionListener(this, placeMarker));
		builder.show();
	}

	final class PlaceMarkerAdapter extends ArrayAdapter<PlaceMarkerSet> {

		public PlaceMarkerAdapter(Context context, ArrayList<PlaceMarkerSet> items) {
			// Resource ids are 0 because getView inflates its own row layout.
			super(context, 0, 0, items);
		}

		@Override
		public final int getCount() {
			return placeMarkers.size();
		}

		@Override
		public final View getView(final int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.manage_place_marker_set_list_item, null);

			final TextView titleText = (TextView) view.findViewById(R.id.tvPlaceMarkerSetName);
			final TextView descriptionText = (TextView) view.findViewById(R.id.tvPlaceMarkerSetComment);
			final PlaceMarkerSet placeMarker = placeMarkers.get(position);

			titleText.setText(placeMarker.name);
			descriptionText.setText(placeMarker.comment);

			return view;
		}
	}

	private final class LoadPlaceMarkersTask extends AsyncTask<Integer, Integer, ArrayList<PlaceMarkerSet>> {

		@Override
		protected final ArrayList<PlaceMarkerSet> doInBackground(Integer... args) {
			return loadPlaceMarkers();
		}

		private ArrayList<PlaceMarkerSet> loadPlaceMarkers() {
			try {
				// Any exception from opening or querying the database is printed and turned into a
				// null result.
				return new PlaceMarkerDatabase(context).query(0L, PlaceMarkerDatabase.SortOrder.NAME, true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected final void onPostExecute(ArrayList<PlaceMarkerSet> placeMarkers) {
			// A null result means the query threw, so the previous list and adapter stay in place
			// and only a toast is shown.
			if (placeMarkers != null) {
				ViewManagePlaceMarkerMain.this.placeMarkers = placeMarkers;
				adapter = new PlaceMarkerAdapter(context, ViewManagePlaceMarkerMain.this.placeMarkers);
				listView.setAdapter(adapter);
			} else {
				Toast.makeText(context, "Failed to load place markers", Toast.LENGTH_LONG).show();
			}
			super.onPostExecute(placeMarkers);
		}

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
		}
	}
}
