/*
 * Shows a fixed list of settings entries in a ListActivity, each made of a title, a description
 * and a click listener. onCreate adds the entries to SettingsAdapter in display order and sets it
 * as the list adapter. getView inflates a row, fills its two text views, and attaches the entry's
 * click listener and a shared touch listener. indexOf is a static lookup that finds a value's
 * position in an array.
 */
package com.luck.GgridReference;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class ViewSettings extends ListActivity {

	Context context;
	SettingsAdapter adapter;
	AppPreferences preferences;
	/**
	 * A single touch listener instance is shared by every row; it is built during field
	 * initialisation, before onCreate runs.
	 */
	View.OnTouchListener touchListener = new SettingsTouchListener(this);

	// Returns the position of value in values, or 0 when it is not present.
	static int indexOf(String[] values, String value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equals(value)) {
				return i;
			}
		}
		// A missing value also gives 0, so for values {"m", "km"} both indexOf(values, "m") and
		// indexOf(values, "mi") return 0.
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		this.context = this;
		// The adapter is created before any items are added; its resource id is 0 because getView
		// inflates its own layout.
		this.adapter = new SettingsAdapter(context);

		preferences = new AppPreferences(context);
		// Rows appear in the order of these add calls, and the titles repeat ("GPS" and "Offline
		// maps" each appear twice), so only the description and the listener tell those rows
		// apart.
		adapter.add(new SettingsItem("GPS",
				"Grid reference, MGRS, USNG, Maidenhead and more...",
				new GpsSettingsClickListener(this)));
		adapter.add(new SettingsItem(
				"Offline maps",
				"OSM (Default), Mapnik, Topo & Cycle map, UK OS map, USGS, MS maps,MS virtual earth, MS hybrid and MS china",
				new OfflineMapsSettingsClickListener(this)));
		adapter.add(new SettingsItem("GPS", "setup gps interval (seconds)",
				new GpsIntervalClickListener(this)));
		adapter.add(new SettingsItem("Unit",
				"distance unit - ft, m, km, mi", new UnitClickListener(this)));
		adapter.add(new SettingsItem("GPX import", "How to import GPX file",
				new GpxImportClickListener(this)));
		adapter.add(new SettingsItem("Offline maps", "Where and how to get offline maps",
				new OfflineMapsHelpClickListener(this)));
		adapter.add(new SettingsItem("Visit website & forum",
				"Download user guide, Helps, feature requests and discuss problems",
				new WebsiteClickListener(this)));
		adapter.add(new SettingsItem("Vote and rate",
				"If you like this app please rate and comment to support developer \nwhich will help encourage further development",
				new VoteAndRateClickListener(this)));
		adapter.add(new SettingsItem("Report problem", "report last problem",
				new ReportProblemClickListener(this)));

		setListAdapter(adapter);
	}

	final class SettingsItem {
		public String title;
		public String description;
		public View.OnClickListener clickListener;

		public SettingsItem(String title, String description,
				View.OnClickListener clickListener) {
			this.title = title;
			this.description = description;
			this.clickListener = clickListener;
		}
	}

	final class SettingsAdapter extends ArrayAdapter<SettingsItem> {
		public SettingsAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final View view = inflater.inflate(R.layout.settings_list, null);
			final TextView titleText = (TextView) view
					.findViewById(R.id.tvSettingsTitle);
			final TextView descriptionText = (TextView) view
					.findViewById(R.id.tvSettingsDescription);

			// Reads items through the outer adapter field, which is this same instance once
			// onCreate has assigned it.
			titleText.setText(adapter.getItem(position).title);
			descriptionText.setText(adapter.getItem(position).description);

			// The click listener is attached to the whole row view, so tapping anywhere on the row
			// triggers the entry's action.
			view.setOnClickListener(adapter.getItem(position).clickListener);
			view.setOnTouchListener(touchListener);

			return view;
		}
	}
}
