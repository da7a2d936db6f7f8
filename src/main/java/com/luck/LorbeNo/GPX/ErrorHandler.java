package com.luck.LorbeNo.GPX;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/** The file gave no points: says so and closes the import screen. */
public class ErrorHandler extends Handler {
    private final Activity activity;

    public ErrorHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        Toast.makeText(activity, "No points imported", Toast.LENGTH_LONG).show();
        activity.finish();
    }
}
