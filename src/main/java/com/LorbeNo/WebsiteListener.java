package com.LorbeNo;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Settings row "Visit website & forum": opens the app's store page.
 */
public class WebsiteListener implements View.OnClickListener
{
	private final ViewSettings activity;

	public WebsiteListener(ViewSettings activity)
	{
		this.activity = activity;
	}

	public void onClick(View view)
	{
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}
}
