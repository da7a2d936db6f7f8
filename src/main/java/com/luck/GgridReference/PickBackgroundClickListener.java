package com.luck.GgridReference;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;

/** Lets the user pick the background image; the screen's onActivityResult saves it. */
public class PickBackgroundClickListener implements Preference.OnPreferenceClickListener {
	private final Activity activity;

	public PickBackgroundClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 1);
		return true;
	}
}
