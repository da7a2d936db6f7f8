/*
 * Lists the stored place marker sets by name and comment and offers Edit or Remove for a tapped
 * one. A background task loads the sets from PlaceMarkerDatabase ordered by date; on success it
 * replaces markers and binds a new adapter to the list view, and on failure it shows a toast and
 * leaves the list as it was. The adapter takes its count and rows from the activity's markers
 * field, so that field decides what is shown. The load runs once on creation and again when a
 * started activity returns result code 1.
 */
package com.LorbeNo;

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
import com.luck.GgridReference.placemarker.PlaceMarkerSet;
import com.luck.GgridReference.placemarker.PlaceMarkerDatabase;
import com.luck.GgridReference.Utils.ThemeHelper;

import java.util.ArrayList;
import java.util.List;

public class ViewManagePlaceMarkerMain extends MenuManagePlaceMarker
		implements AdapterView.OnItemClickListener
{
	final class PlaceMarkerAdapter extends ArrayAdapter
	{
		public PlaceMarkerAdapter(Context context, List markerList)
		{
			super(context, 0, 0, markerList);
		}

		/**
		 * Counts the activity's markers list; after a load that is the same list object that was
		 * passed to the constructor.
		 */
		public final int getCount()
		{
			return ViewManagePlaceMarkerMain.this.markers.size();
		}

		public final View getView(int position, View convertView,
				ViewGroup viewGroup)
		{
			// A new row is inflated for every call and convertView is not reused.
			View itemView = ((LayoutInflater) ViewManagePlaceMarkerMain.this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.manage_place_marker_set_list_item, null);
			TextView nameText = (TextView) itemView
					.findViewById(R.id.tvPlaceMarkerSetName);
			TextView commentText = (TextView) itemView
					.findViewById(R.id.tvPlaceMarkerSetComment);

			PlaceMarkerSet marker = (PlaceMarkerSet) ViewManagePlaceMarkerMain.this.markers
					.get(position);
			nameText.setText(marker.name);
			commentText.setText(marker.comment);
			return itemView;
		}
	}

	private final class PlaceMarkerLoadTask extends AsyncTask
	{
		/**
		 * Any exception from opening or querying the database is printed and turned into null,
		 * which onPostExecute reports as a failed load.
		 */
		private ArrayList loadMarkers()
		{
			ArrayList itemArrayList = null;
			try
			{
				itemArrayList = new PlaceMarkerDatabase(activity)
						.query(0L, PlaceMarkerDatabase.SortOrder.ORDER_BY_DATE, true);
			}
			catch (final Exception e)
			{
				e.printStackTrace();
				itemArrayList = null;
			}
			return itemArrayList;
		}

		protected final Object doInBackground(Object... params)
		{
			return this.loadMarkers();
		}

		protected final void onPostExecute(Object result)
		{
			ArrayList markerList = (ArrayList) result;
			if (markerList != null)
			{
				ViewManagePlaceMarkerMain.this.markers = markerList;
				ViewManagePlaceMarkerMain.this.adapter = new PlaceMarkerAdapter(
						activity, ViewManagePlaceMarkerMain.this.markers);
				ViewManagePlaceMarkerMain.this.markerListView
						.setAdapter(ViewManagePlaceMarkerMain.this.adapter);
			}
			else
			{
				// A failed load is reported with a long toast.
				Toast.makeText(activity, "Failed to load place markers", Toast.LENGTH_LONG)
						.show();
			}
			super.onPostExecute(markerList);
		}

		protected final void onPreExecute()
		{
			super.onPreExecute();
		}
	}

	Context activity;
	PlaceMarkerAdapter adapter;
	ListView markerListView;
	ArrayList markers = new ArrayList();

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only 1, the value of Activity.RESULT_FIRST_USER, reloads; RESULT_OK (-1) and
		// RESULT_CANCELED (0) leave the list unchanged.
		if (resultCode == 1)
		{
			new PlaceMarkerLoadTask().execute(new Integer[] { Integer.valueOf(0) });
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ThemeHelper.applyTheme(this, this);
		activity = this;

		setContentView(R.layout.view_manage_place_marker_main);
		ThemeHelper.applyThemeAfterLayout(this, this);

		this.markerListView = (ListView) this
				.findViewById(R.id.lvPlaceMarkerSet);
		this.markerListView.setOnItemClickListener(this);

		new PlaceMarkerLoadTask().execute(new Integer[] {
				0
		});
	}

	public void onItemClick(AdapterView adapterView, View view,
			int position, long id)
	{
		// The clicked position indexes markers directly because the adapter renders that list in
		// order.
		PlaceMarkerSet marker = (PlaceMarkerSet) this.markers
				.get(position);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
		String[] actions = new String[] {
				"Edit", "Remove"
		};
		// The listener receives the tapped marker; in the dialog, item 0 is Edit and item 1 is
		// Remove.
		builder.setItems(actions, new PlaceMarkerItemActionListener(this, marker));
		builder.show();
	}
}
