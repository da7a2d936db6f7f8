/*
 * Handles the pick in a list of input types: it opens a text dialog hinted with an example for
 * that type and, on OK, sends the trimmed text with the picked index to setTarget, which calls the
 * matching ViewCoordinate setter.
 */
package com.luck.GgridReference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks the target in the input type picked: 0 MGRS, 1 MGRS NAD27, 2 WGS84 "latitude, longitude",
 * 3 UK grid reference; then sets it.
 */
public class TargetTypeListener implements DialogInterface.OnClickListener {
	/**
	 * Indexed by the picked type, so its order follows the four types; an index of 4 or more
	 * throws at setHint.
	 */
	private static final String[] EXAMPLES = {"e.g. 30UXC9988909362", "e.g. 18TWL8562911322", "e.g. 51.5, -0.12",
			"e.g. TQ 30036 80195"};
	private final ViewCoordinate activity;

	public TargetTypeListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, final int which) {
		final EditText input = new EditText(activity);
		input.setHint(EXAMPLES[which]);
		new AlertDialog.Builder(activity).setTitle("Target").setView(input).setNegativeButton("Cancel", null)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface inputDialog, int button) {
						setTarget(which, input.getText().toString().trim());
					}
				}).show();
	}

	private void setTarget(int type, String text) {
		if (type == 0) {
			// All whitespace is removed, so "30U XC 99889 09362" arrives as "30UXC9988909362".
			activity.setTargetFromMgrs(text.replaceAll("\\s", ""));
		} else if (type == 1) {
			activity.setTargetFromMgrsNad27(text.replaceAll("\\s", ""));
		} else if (type == 2) {
			try {
				// Runs of commas and spaces split the text, so "51.5, -0.12" gives 51.5 and -0.12;
				// a single number or unreadable text throws and shows the toast.
				String[] parts = text.split("[,\\s]+");
				activity.setTarget(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
			} catch (RuntimeException e) {
				Toast.makeText(activity, "Incorrect target has been set", Toast.LENGTH_LONG).show();
			}
		} else {
			activity.setTargetFromText(text);
		}
	}
}
