package com.luck.GgridReference;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

/** Shows the forms the Go to dialog of the coordinate screen of com.LorbeNo and of this package reads, one example each. */
public class AddCoordHelpListener implements View.OnClickListener {
	private final Activity activity;

	public AddCoordHelpListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		new AlertDialog.Builder(activity).setTitle("Go to")
				.setMessage(TextUtils.join("\n", activity.getResources().getStringArray(R.array.go_to_examples)))
				.setPositiveButton("OK", null).show();
	}
}
