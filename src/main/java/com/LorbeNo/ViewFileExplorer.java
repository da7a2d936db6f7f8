/*
 * Lets the user pick a GPX file from external storage and returns it to the caller as the activity
 * result. On creation a background task searches the whole external storage tree for files with
 * the gpx extension while a progress dialog shows its stage. The found File objects go into
 * foundFiles and their names, in the same order, into the list adapter, so a clicked row position
 * indexes straight into foundFiles. Cancelling the progress dialog asks whether to search again.
 */
package com.LorbeNo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.io.FileUtils;

public class ViewFileExplorer extends ListActivity implements DialogInterface.OnCancelListener {
	ArrayAdapter fileListAdapter;
	ArrayList foundFiles = new ArrayList();
	ProgressDialog progressDialog;
	Context activity;

	final class FileSearchTask extends AsyncTask {
		FileSearchTask() {
		}

		/**
		 * Runs off the UI thread and returns the file names for the list, or null when the search
		 * found nothing.
		 */
		protected final Object doInBackground(Object... params) {
			// The String array is passed as the varargs array itself, which is why
			// onProgressUpdate can cast its params to String[] and read element 0.
			this.publishProgress(new String[] { "searching for gpx files" });
			// A search again starts from an empty list, so positions keep matching the names shown.
			ViewFileExplorer.this.foundFiles.clear();

			Collection files = FileUtils.listFiles(Environment
					.getExternalStorageDirectory(),
					new String[] { "gpx" }, true);
			// With no matches the task returns null, so onPostExecute sets no adapter and only
			// dismisses the dialog.
			if (files.size() > 0) {
				this.publishProgress(new String[] { "preparing files" });

				ArrayList fileNames = new ArrayList();
				Iterator iterator = files.iterator();
				while (iterator.hasNext()) {
					File file = (File) iterator.next();
					ViewFileExplorer.this.foundFiles.add(file);
					fileNames.add(file.getName());
				}
				return fileNames;
			}
			return null;
		}

		protected final void onPostExecute(Object result) {
			ArrayList fileNames = (ArrayList) result;
			if (fileNames != null) {
				ViewFileExplorer.this.fileListAdapter = new ArrayAdapter(
						ViewFileExplorer.this.activity,
						android.R.layout.simple_list_item_1, fileNames);
				ViewFileExplorer.this
						.setListAdapter(ViewFileExplorer.this.fileListAdapter);
			}
			ViewFileExplorer.this.progressDialog.dismiss();
		}

		protected final void onPreExecute() {
			ViewFileExplorer.this.progressDialog.show();
		}

		protected final void onProgressUpdate(Object... params) {
			String[] message = (String[]) params;
			ViewFileExplorer.this.progressDialog.setMessage(message[0]);
		}
	}

	public void onCancel(DialogInterface dialog) {
		// Runs when the progress dialog is cancelled; the user's answer is handed to
		// SearchAgainListener or SearchCancelListener.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.activity);
		alertDialog.setMessage("Search again?");
		alertDialog.setPositiveButton("Ok", new SearchAgainListener(this));
		alertDialog.setNegativeButton("Cancel", new SearchCancelListener(this));
		alertDialog.show();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_file_explorer);

		// initialise progress dialog
		activity = this;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("loading");
		progressDialog.setOnCancelListener(this);

		// The string argument is not read by doInBackground.
		new FileSearchTask().execute(new String[] { "" });
	}

	@Override
	protected void onListItemClick(final ListView listView, final View view,
			final int position, final long id) {
		super.onListItemClick(listView, view, position, id);
		Intent resultIntent = new Intent();
		// Relies on foundFiles and the adapter's names sharing one order; the chosen file goes
		// back as a file URI with RESULT_OK.
		resultIntent.setData(Uri.fromFile((File) this.foundFiles
				.get(position)));
		setResult(Activity.RESULT_OK, resultIntent);
		this.finish();
	}
}
