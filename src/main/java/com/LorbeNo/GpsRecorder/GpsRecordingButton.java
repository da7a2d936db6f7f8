/*
 * An image button that shows the track-recording animation drawable. It registers itself as its
 * own click listener and receives service connection callbacks. The shown callbacks add nothing
 * beyond calling the superclass where they override it.
 */
package com.LorbeNo.GpsRecorder;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.LorbeNo.R;

public class GpsRecordingButton extends ImageButton implements ServiceConnection, View.OnClickListener {

	Context context;
	Drawable drawable;
	AnimationDrawable animation;
	
	boolean recording = false;
	private boolean bound = false;
	
	public GpsRecordingButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		
		drawable = this.context.getResources().getDrawable(R.drawable.track_recording_animation);
		
		setImageDrawable(drawable);
		// The cast needs the drawable resource to be an animation list; any other drawable type
		// throws ClassCastException here.
		this.animation = (AnimationDrawable)this.getDrawable();
	
		// Clicks are routed to this button's own onClick.
		setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		synchronized (this) {
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}
}
