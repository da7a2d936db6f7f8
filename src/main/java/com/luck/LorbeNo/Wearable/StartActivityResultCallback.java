/*
 * Logs the outcome of a message send. Success goes through the connector's static log helper,
 * while failure is written directly with Log.e under this class's tag.
 */
package com.luck.LorbeNo.Wearable;

import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;

/** Logs whether the start-activity request reached the watch. */
class StartActivityResultCallback implements ResultCallback<MessageApi.SendMessageResult> {
    private static final String TAG = "StartActivityResult";

    StartActivityResultCallback(ViewCoordinateServiceConnector connector) {
    }

    @Override
    public void onResult(MessageApi.SendMessageResult result) {
        // isSuccess reads the status carried by the send result, which picks which of the two log
        // calls runs.
        if (result.isSuccess()) {
            ViewCoordinateServiceConnector.log(TAG, "Start-activity request sent");
        } else {
            Log.e(TAG, "Failed to send the start-activity request");
        }
    }
}
