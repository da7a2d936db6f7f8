// Stand-in for Google Maps Android API v1 (com.google.android.maps), which is not served:
// the activity a MapView must live in.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	/** Whether the screen shows a route (the maps service asked this for its terms). */
	protected abstract boolean isRouteDisplayed();
}
