/*
 * Copies one readout line of the coordinate screen, chosen by the copy dialog's item index, to the
 * clipboard under the label "coordinate", then confirms with a toast.
 */
package com.LorbeNo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

/** Copies the picked line of the readout, or all of it, to the clipboard. */
class CopyItemListener implements DialogInterface.OnClickListener {
	private final ViewGetCoordinateFromMap activity;

	CopyItemListener(ViewGetCoordinateFromMap activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which indexes this array directly, so the dialog's items must come in this order: 0 is
		// the grid reference and 7 the whole output text.
		String[] texts = {activity.gridRef, activity.tetrad, activity.osgbCoords, activity.wgs84Coords, activity.mgrs,
				activity.usng, activity.dms, activity.outputText};
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("coordinate", texts[which]));
		Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
	}
}
