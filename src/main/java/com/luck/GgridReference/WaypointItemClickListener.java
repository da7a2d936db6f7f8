/*
 * The dialog activity gets RESULT_OK with the list position, 0 for the first row, as the int
 * extra, and finish then hands that result to the activity that started it.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Returns the tapped waypoint's position as "Index" and closes the dialog.
 */
public class WaypointItemClickListener implements AdapterView.OnItemClickListener {

	private final Activity dialog;

	public WaypointItemClickListener(Activity dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dialog.setResult(Activity.RESULT_OK, new Intent().putExtra("Index", position));
		dialog.finish();
	}
}
