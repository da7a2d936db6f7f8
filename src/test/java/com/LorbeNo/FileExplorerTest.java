/*
 * Robolectric test of ViewFileExplorer's search. It seeds external storage and checks the listing,
 * then changes the files on disk. Cancelling the progress dialog brings up a "Search again?"
 * prompt, which the test accepts. It then checks the fresh listing and the result intent of the
 * file that was picked.
 */
package com.LorbeNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileExplorerTest {

	@Test
	public void searchAgainFindsTheFilesNowThereAndReturnsTheChosenOne() throws IOException {
		// AsyncTasks run inline on the calling thread, so each search has finished by the time
		// setup or the click returns and the list can be checked right away.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		File storage = Environment.getExternalStorageDirectory();
		File old = new File(storage, "tracks/old.gpx");
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile());
		// notes.txt is a decoy: the expected count of 1 shows that the .txt file is left out while
		// the .gpx file in a subfolder is found.
		assertTrue(new File(storage, "notes.txt").createNewFile());

		ViewFileExplorer activity = Robolectric.buildActivity(ViewFileExplorer.class).setup().get();
		assertEquals(1, activity.getListAdapter().getCount());
		// The adapter holds bare file names, not paths.
		assertEquals("old.gpx", activity.getListAdapter().getItem(0));

		assertTrue(old.delete());
		File fresh = new File(storage, "walks/new.gpx");
		fresh.getParentFile().mkdirs();
		assertTrue(fresh.createNewFile());
		// Cancelling the progress dialog is what brings up the Search again? prompt. Idling the
		// main looper lets the dialog's callbacks run before the prompt is fetched.
		activity.progressDialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Search again?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The second search reflects the disk as it is now: old.gpx is gone, and new.gpx is found
		// in a different folder.
		assertEquals(1, activity.getListAdapter().getCount());
		assertEquals("new.gpx", activity.getListAdapter().getItem(0));
		shadowOf(activity.getListView()).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The result carries the file URI of the picked file, and the pick also finishes the
		// activity.
		assertEquals(Uri.fromFile(fresh), shadowOf(activity).getResultIntent().getData());
		assertTrue(activity.isFinishing());
	}
}
