/*
 * Answers a tap on a settings preference with a fixed help dialog that points to the on-screen
 * help and to Report problem.
 */
package com.luck.GgridReference;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.Preference;

/** Tells where more help is found. */
public class NeedMoreHelpClickListener implements Preference.OnPreferenceClickListener {
	private final Activity activity;

	public NeedMoreHelpClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		new AlertDialog.Builder(activity).setTitle("Help")
				.setMessage("Choose Show on screen help in the View coordinate menu to see what each button does. If something goes wrong, use Report problem to send the last problem report.")
				.setPositiveButton("Ok", null).show();
		// Returning true tells the preference framework that the click was handled.
		return true;
	}
}
