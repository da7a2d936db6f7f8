package com.luck.GgridReference.Menu;

import android.app.Activity;

/**
 * The screen base the place-marker list extends.
 */
public class MenuManagePlaceMarker extends Activity {
}
