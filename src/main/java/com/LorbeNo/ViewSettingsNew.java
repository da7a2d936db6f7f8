package com.LorbeNo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class ViewSettingsNew extends PreferenceActivity
{
	Context activity;

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that returns RESULT_OK is treated as a picked image whose Uri is in data.
		if (resultCode == Activity.RESULT_OK)
		{
			Uri selectedImage = data.getData();
			InputStream imageStream;
			try
			{
				imageStream = getContentResolver().openInputStream(
						selectedImage);
				// decodeStream returns null when the data cannot be decoded, and that null is
				// passed on to saveBackground as is.
				Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
				try
				{
					ImageStore.saveBackground(activity, bitmap);
					// The user is asked to restart; nothing on screen is redrawn here.
					Toast.makeText(activity, "Please restart the app.",
							Toast.LENGTH_LONG).show();
				}
				catch (final Exception e)
				{
					e.printStackTrace();
				}
			}
			catch (final FileNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_main);
		activity = this;

		// Each key must exist in preferences_main. Otherwise findPreference returns null and
		// setting the listener throws.
		Preference pref = findPreference("GPXImport");
		pref.setOnPreferenceClickListener(new GpxImportPrefListener(this));

		pref = findPreference("DownloadOfflineMaps");
		pref.setOnPreferenceClickListener(new DownloadOfflineMapsPrefListener(
				this));

		pref = findPreference("NeedMoreHelp");
		pref.setOnPreferenceClickListener(new NeedMoreHelpPrefListener(this));

		pref = findPreference("ReportProblem");
		pref.setOnPreferenceClickListener(new ReportProblemPrefListener(this));

		pref = findPreference("VoteAndRate");
		pref.setOnPreferenceClickListener(new VoteAndRatePrefListener(this));

		pref = findPreference("ResetFailedOfflineMap");
		pref.setOnPreferenceClickListener(new ResetOfflineMapPrefListener(this));

		pref = findPreference("PickBackground");
		pref.setOnPreferenceClickListener(new PickBackgroundPrefListener(this));
	}
}
