/*
 * One class plays two roles, told apart by whether input is set: as the type list's listener it
 * builds a second instance holding the picked index and a new text field, then shows a text dialog
 * whose OK button calls that instance, which passes the trimmed text to the setter for its type.
 */
package com.LorbeNo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

/**
 * "Set target": the picked input type (0 MGRS, 1 MGRS NAD27, 2 WGS84 "lat,lon", 3 UK grid
 * reference) asks for the text; OK sets the target from it.
 */
public class TargetInputListener implements DialogInterface.OnClickListener {
	private final ViewCoordinate activity;
	private int type;
	private EditText input;

	public TargetInputListener(ViewCoordinate activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Null only in the list's instance; the OK instance always has its field set, so it falls
		// through to parsing.
		if (input == null) {
			TargetInputListener ok = new TargetInputListener(activity);
			ok.type = which;
			ok.input = new EditText(activity);
			AlertDialog.Builder b = new AlertDialog.Builder(activity);
			b.setTitle("Enter target");
			b.setView(ok.input);
			b.setPositiveButton("OK", ok);
			b.setNegativeButton("Cancel", null);
			b.show();
			return;
		}
		String text = input.getText().toString().trim();
		if (type == 0) {
			activity.setTargetFromMgrs(text);
		} else if (type == 1) {
			activity.setTargetFromMgrsNad27(text);
		} else if (type == 2) {
			try {
				String[] parts = text.split(",");
				// For "51.5, -0.1" the split gives two parts, parsed as 51.5 and -0.1; a missing
				// comma or a bad number throws a RuntimeException, so both end in the toast.
				activity.setTargetCoordinates(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
			} catch (RuntimeException ex) {
				Toast.makeText(activity, "Incorrect target has been set", Toast.LENGTH_LONG).show();
			}
		} else {
			activity.setTargetFromText(text);
		}
	}
}
