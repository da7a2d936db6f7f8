package com.LorbeNo;

import android.content.DialogInterface;

/**
 * "Search again?" Ok: starts a fresh search for gpx files.
 */
public class SearchAgainListener implements DialogInterface.OnClickListener {
	private final ViewFileExplorer activity;

	public SearchAgainListener(ViewFileExplorer activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.new FileSearchTask().execute(new String[] { "" });
	}
}
