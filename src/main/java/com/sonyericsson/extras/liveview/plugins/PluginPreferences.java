/*
 * Finds an XML resource named "preferences" in the app's own package by name at runtime and shows
 * it as a preference screen.
 */
package com.sonyericsson.extras.liveview.plugins;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class PluginPreferences extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        addPreferencesFromResource(getResources().getIdentifier("preferences", "xml", getPackageName()));
    }
}
