/*
 * A settings screen that fills a PreferenceActivity from the Android Wear preference XML resource.
 */
package com.luck.LorbeNo.Wearable;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.luck.LorbeNo.R;

public class ViewSettingsAndroidWear extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_android_wear);
	}
}
