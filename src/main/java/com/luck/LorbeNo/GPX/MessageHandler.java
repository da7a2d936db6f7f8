package com.luck.LorbeNo.GPX;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.luck.LorbeNo.R;

/** Shows the running count of imported points (arg1) on the import screen. */
public class MessageHandler extends Handler {
    private final Activity activity;

    public MessageHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        ((TextView) activity.findViewById(R.id.tvImportingCount)).setText(message.arg1 + " points");
    }
}
