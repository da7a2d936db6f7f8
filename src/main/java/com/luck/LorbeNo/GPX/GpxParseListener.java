package com.luck.LorbeNo.GPX;

import android.os.Handler;

/** Sends the running count of parsed points (arg1) to the import screen's progress handler. */
public class GpxParseListener {
    private final Handler handler;

    GpxParseListener(GpxFileImportBroadcastReceiver activity) {
        handler = activity.messageHandler;
    }

    public GpxParseListener(com.LorbeNo.GPX.GpxFileImportBroadcastReceiver activity) {
        handler = activity.progressHandler;
    }

    void onPointParsed(int count) {
        handler.obtainMessage(0, count, 0).sendToTarget();
    }
}
