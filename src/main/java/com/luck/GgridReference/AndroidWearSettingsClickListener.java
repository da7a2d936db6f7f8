/*
 * Preference click handler that starts the watch settings activity from the given activity;
 * returning true marks the click as handled.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

import com.luck.LorbeNo.Wearable.ViewSettingsAndroidWear;

/** Opens the Android Wear settings. */
public class AndroidWearSettingsClickListener implements Preference.OnPreferenceClickListener {
	private final Activity activity;

	public AndroidWearSettingsClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(activity, ViewSettingsAndroidWear.class));
		return true;
	}
}
