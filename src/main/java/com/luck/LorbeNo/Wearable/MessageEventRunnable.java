package com.luck.LorbeNo.Wearable;

import com.google.android.gms.wearable.MessageEvent;

/** Handles a message from the watch on the connector's main thread: logs its path. */
class MessageEventRunnable implements Runnable {
    private static final String TAG = "MessageEventRunnable";
    private final MessageEvent messageEvent;

    MessageEventRunnable(ViewCoordinateServiceConnector connector, MessageEvent messageEvent) {
        this.messageEvent = messageEvent;
    }

    @Override
    public void run() {
        ViewCoordinateServiceConnector.log(TAG, "Message from watch: " + messageEvent.b());
    }
}
