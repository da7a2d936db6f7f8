/*
 * An image button that on creation shows the animation drawable, keeps it as recordingAnimation
 * and sets itself as its own click listener. Its click and service-connection callbacks do
 * nothing, and its focus override only calls the superclass, so recording and attached keep their
 * initial false.
 */
package com.luck.LorbeNo.GpsRecorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.luck.LorbeNo.R;

public class GpsRecordingButton extends ImageButton implements ServiceConnection, View.OnClickListener {
	
	boolean recording = false;
	
	Drawable recordingDrawable;
	AnimationDrawable recordingAnimation;
	Context context;
	
	public GpsRecordingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.recordingDrawable = context.getResources().getDrawable(R.drawable.track_recording_animation);
		this.setImageDrawable(recordingDrawable);
		// The cast only succeeds when the resource is an animation list; any other drawable type
		// throws ClassCastException here, inside the constructor.
		recordingAnimation = (AnimationDrawable) this.getDrawable();
		this.setOnClickListener(this);
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
        synchronized (this) {
        }
	}

	public void onServiceDisconnected(ComponentName name) {
	}

	public void onClick(View view) {

	}

	   private boolean attached = false;
       @Override
       public void onWindowFocusChanged(boolean hasWindowFocus) {
               super.onWindowFocusChanged(hasWindowFocus);
       }
	
}
