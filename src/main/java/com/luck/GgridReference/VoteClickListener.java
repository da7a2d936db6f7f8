package com.luck.GgridReference;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Settings row "Vote and rate": opens the app's store page.
 */
public class VoteClickListener implements View.OnClickListener {
	private final ViewSettings activity;

	public VoteClickListener(ViewSettings activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
