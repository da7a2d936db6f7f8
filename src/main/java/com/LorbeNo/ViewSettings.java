/*
 * Shows a fixed list of settings and help entries, each with a title, a description and a click
 * handler. onCreate fills SettingsAdapter with nine SettingItem entries in display order. getView
 * binds each row's texts and its item's click listener, plus one touch listener shared by every
 * row. Titles repeat, with two entries named "GPS" and two named "Offline maps", so those rows
 * differ only by description and position.
 */
package com.LorbeNo;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.luck.GgridReference.AppPreferences;
import com.luck.GgridReference.GpsIntervalClickListener;
import com.luck.GgridReference.GpsSettingsClickListener;
import com.luck.GgridReference.GpxImportClickListener;
import com.luck.GgridReference.OfflineMapsHelpClickListener;
import com.luck.GgridReference.OfflineMapsSettingsClickListener;
import com.luck.GgridReference.ReportProblemClickListener;
import com.luck.GgridReference.SettingsTouchListener;
import com.luck.GgridReference.UnitClickListener;
import com.luck.GgridReference.VoteAndRateClickListener;
import com.luck.GgridReference.WebsiteClickListener;

public class ViewSettings extends ListActivity
{
	/**
	 * Holds one row's data; the click listener is attached to the whole row view.
	 */
	final class SettingItem
	{
		public String title,
				description;
		public View.OnClickListener clickListener;

		public SettingItem(String title, String description,
				View.OnClickListener clickListener)
		{
			this.title = title;
			this.description = description;
			this.clickListener = clickListener;
		}
	}

	final class SettingsAdapter extends ArrayAdapter
	{
		public SettingsAdapter(Context context)
		{
			// Starts empty with no layout resource, because getView inflates the row layout
			// itself.
			super(context, 0);
		}

		public final View getView(int position, View convertView,
				ViewGroup viewGroup)
		{
			// Rows are inflated fresh on each call.
			View v = ((LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.settings_list, null);
			TextView titleText = (TextView) v.findViewById(R.id.tvSettingsTitle);
			TextView descText = (TextView) v
					.findViewById(R.id.tvSettingsDescription);
			// Looks up the item through the activity's itemAdapter field, which is this same
			// adapter once onCreate has assigned it.
			titleText.setText(((SettingItem) itemAdapter.getItem(position)).title);
			descText
					.setText(((SettingItem) itemAdapter.getItem(position)).description);
			v.setOnClickListener(((SettingItem) itemAdapter.getItem(position)).clickListener);
			// The same SettingsTouchListener instance, created when the activity is constructed,
			// goes on every row.
			v.setOnTouchListener(touchListener);
			return v;
		}
	}

	Context activity;
	SettingsAdapter itemAdapter;
	AppPreferences settings;
	View.OnTouchListener touchListener = new SettingsTouchListener(this);

	// position of value in values, or 0 when it is not found
	static int indexOf(String[] values, String value)
	{
		// Example: for {"ft", "m", "km"} and "km" it returns 2, and for "yd" it returns 0, the
		// same as a match on the first element. Elements must be non-null because equals is called
		// on each; a null value never matches.
		for (int i = 0; i < values.length; i++)
		{
			if (values[i].equals(value))
			{
				return i;
			}
		}
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		activity = this;

		itemAdapter = new SettingsAdapter(activity);
		settings = new AppPreferences(activity);

		// Rows appear in the order they are added here, so a row's list position is its index
		// among these adds.
		itemAdapter.add(new SettingItem("GPS",
				"Grid reference, MGRS, USNG, Maidenhead and more...",
				new GpsSettingsClickListener(this)));
		itemAdapter
				.add(new SettingItem(
						"Offline maps",
						"OSM (Default), Mapnik, Topo & Cycle map, UK OS map, USGS, MS maps,MS virtual earth, MS hybrid and MS china",
						new OfflineMapsSettingsClickListener(this)));
		itemAdapter.add(new SettingItem("GPS", "setup gps interval (seconds)",
				new GpsIntervalClickListener(this)));
		itemAdapter.add(new SettingItem("Unit",
				"distance unit - ft, m, km, mi", new UnitClickListener(this)));
		itemAdapter.add(new SettingItem("GPX import",
				"How to import GPX file", new GpxImportClickListener(this)));
		itemAdapter.add(new SettingItem("Offline maps",
				"Where and how to get offline maps",
				new OfflineMapsHelpClickListener(this)));
		itemAdapter.add(new SettingItem("Visit website & forum",
				"Download user guide, Helps, feature requests and discuss problems",
				new WebsiteClickListener(this)));
		itemAdapter
				.add(new SettingItem(
						"Vote and rate",
						"If you like this app please rate and comment to support developer \nwhich will help encourage further development",
						new VoteAndRateClickListener(this)));
		itemAdapter.add(new SettingItem("Report problem",
				"report last problem", new ReportProblemClickListener(this)));
		setListAdapter(itemAdapter);
	}
}
