/*
 * Finishes the file explorer activity when the search-again prompt is cancelled, so no new gpx
 * search is started.
 */
package com.LorbeNo;

import android.content.DialogInterface;

/**
 * "Search again?" Cancel: leaves the file explorer.
 */
public class SearchCancelListener implements DialogInterface.OnClickListener {
	private final ViewFileExplorer activity;

	public SearchCancelListener(ViewFileExplorer activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}
}
