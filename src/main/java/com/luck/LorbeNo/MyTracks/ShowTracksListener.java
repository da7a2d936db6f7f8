/*
 * Dialog-button handler that looks up the launch intent of the package named below and starts it
 * from the wrapped view's context.
 */
package com.luck.LorbeNo.MyTracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

/** Opens MyTracks, which lists the recorded tracks. */
public class ShowTracksListener implements DialogInterface.OnClickListener {
    private final View button;

    public ShowTracksListener(View button) {
        this.button = button;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = button.getContext().getPackageManager()
                .getLaunchIntentForPackage("com.google.android.maps.mytracks");
        // getLaunchIntentForPackage returns null when that package is not installed or has no
        // launcher activity, so the click then does nothing.
        if (intent != null) {
            button.getContext().startActivity(intent);
        }
    }
}
