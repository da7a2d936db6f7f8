package com.luck.GgridReference;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

/** Shows the forms the Go to dialog reads, one example each. */
class AddCoordHelpListener implements View.OnClickListener {
	private final ViewGetCoordinateFromMap activity;

	AddCoordHelpListener(ViewGetCoordinateFromMap activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		new AlertDialog.Builder(activity).setTitle("Go to")
				.setMessage(TextUtils.join("\n", activity.getResources().getStringArray(R.array.go_to_examples)))
				.setPositiveButton("OK", null).show();
	}
}
