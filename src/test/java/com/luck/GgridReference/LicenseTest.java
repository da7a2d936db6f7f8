/*
 * Checks that a map screen calling checkLicense in onCreate gets false back under the Robolectric
 * host, and that the "not licensed" dialog it shows keeps the screen open until its positive
 * button is pressed.
 */
package com.luck.GgridReference;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

	/** A map screen that checks the licence as the app's screens do, in onCreate. */
	public static class CheckedScreen extends LicenseCheckActivity {
		/**
		 * Starts true, so the false asserted later proves checkLicense ran in onCreate and
		 * refused.
		 */
		boolean licensed = true;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			licensed = checkLicense();
		}

		@Override
		protected boolean isRouteDisplayed() {
			return false;
		}
	}

	@Test
	public void aRefusedCopyGetsADialogWhoseButtonClosesTheScreen() {
		// setup() drives create, start and resume, so the check and its dialog already exist here.
		CheckedScreen screen = Robolectric.buildActivity(CheckedScreen.class).setup().get();
		assertFalse(screen.licensed);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("not licensed"));
		// Showing the dialog alone must not finish the screen; only the button may.
		assertFalse(screen.isFinishing());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted to the main looper before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
