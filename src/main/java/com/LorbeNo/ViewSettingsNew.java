/*
 * Builds the settings screen from the preferences_main XML and attaches a click listener to each
 * of seven preferences by key. It also handles the result of an activity started from this screen.
 * Any RESULT_OK result is treated as a picked image, which is decoded from its content URI and
 * passed to ImageSaver. A toast then asks for a restart or reports that the image could not be
 * used.
 */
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

import com.luck.GgridReference.GpxImportClickListener;
import com.luck.GgridReference.ImageSaver;
import com.luck.GgridReference.NeedMoreHelpClickListener;
import com.luck.GgridReference.OfflineMapsClickListener;
import com.luck.GgridReference.PickBackgroundClickListener;
import com.luck.GgridReference.ReportProblemClickListener;
import com.luck.GgridReference.ResetFailedOfflineMapClickListener;
import com.luck.GgridReference.VoteAndRateClickListener;

import java.io.IOException;
import java.io.InputStream;

public class ViewSettingsNew extends PreferenceActivity
{
	Context activity;

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so every OK result from any activity started here
		// follows this path and must carry a content URI in its data.
		if (resultCode == Activity.RESULT_OK)
		{
			Uri selectedImage = data.getData();
			InputStream imageStream;
			try
			{
				imageStream = getContentResolver().openInputStream(
						selectedImage);
				Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
				// The stream is closed before saving; an IOException from opening or closing it,
				// including a missing file, lands in the outer catch.
				imageStream.close();
				try
				{
					// Any exception from saving is caught separately and shown with the same
					// message as a stream failure.
					ImageSaver.save(activity, bitmap);
					Toast.makeText(activity, "Please restart the app.",
							Toast.LENGTH_LONG).show();
				}
				catch (final Exception e)
				{
					e.printStackTrace();
					Toast.makeText(activity, "The picked image could not be used.",
							Toast.LENGTH_LONG).show();
				}
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				Toast.makeText(activity, "The picked image could not be used.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_main);
		activity = this;

		// Each key must exist in preferences_main, because findPreference returns null for a
		// missing key and the next call would then throw.
		Preference pref = findPreference("GPXImport");
		pref.setOnPreferenceClickListener(new GpxImportClickListener(this));

		pref = findPreference("DownloadOfflineMaps");
		pref.setOnPreferenceClickListener(new OfflineMapsClickListener(
				this));

		pref = findPreference("NeedMoreHelp");
		pref.setOnPreferenceClickListener(new NeedMoreHelpClickListener(this));

		pref = findPreference("ReportProblem");
		pref.setOnPreferenceClickListener(new ReportProblemClickListener(this));

		pref = findPreference("VoteAndRate");
		pref.setOnPreferenceClickListener(new VoteAndRateClickListener(this));

		pref = findPreference("ResetFailedOfflineMap");
		pref.setOnPreferenceClickListener(new ResetFailedOfflineMapClickListener(this));

		pref = findPreference("PickBackground");
		pref.setOnPreferenceClickListener(new PickBackgroundClickListener(this));
	}
}
