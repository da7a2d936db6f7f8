/*
 * Puts one of eight readout strings, picked by the tapped item's position, on the clipboard as
 * plain text and confirms with a short toast.
 */
package com.luck.GgridReference;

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
		// The fields are read at tap time, so the latest readout is copied; which indexes this
		// array directly, so the dialog's items must stay in this order.
		String[] texts = {activity.Grid_ref, activity.tetrad, activity.osgbText, activity.wgs84Text, activity.mgrsText,
				activity.usngText, activity.dsmText, activity.infoText};
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("coordinate", texts[which]));
		Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
	}
}
