/*
 * A tap builds a market link from the running package name and starts a VIEW intent for it, the
 * same target VoteAndRateClickListener opens.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Settings row "Visit website & forum": opens the app's store page.
 */
public class WebsiteClickListener implements View.OnClickListener {
	private final Activity activity;

	public WebsiteClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
