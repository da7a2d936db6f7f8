/*
 * A hidden-at-start recording button that drives a track recording service in another app over a
 * bound connection. requestStart sets a flag, bindTrackService binds by explicit component name
 * while no service is held, and onServiceConnected wraps the binder and calls startRecording if
 * the flag is set. stopRecording ends the recording, resets the animation to its first frame,
 * sends message 0 to an optional handler and unbinds.
 */
package com.luck.LorbeNo.MyTracks;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.luck.LorbeNo.R;

public class MyTracksRecordingButton extends ImageButton implements ServiceConnection {

	Drawable recordingDrawable;
	AnimationDrawable recordingAnimation;
	int recordingState = 0;
	long trackId = 0;
	com.google.android.apps.mytracks.a.a_2 trackService;
	Context context;
	/**
	 * Only requestStart sets this, to true, and nothing here clears it, so every later connection
	 * starts recording too.
	 */
	boolean startRequested = false;
	
	public MyTracksRecordingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.recordingDrawable = context.getResources().getDrawable(R.drawable.track_recording_animation);
		this.setImageDrawable(recordingDrawable);
		recordingAnimation = (AnimationDrawable) this.getDrawable();
		this.setOnClickListener(clickListener);
		this.setVisibility(View.GONE);
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor registers it.
	 */
	View.OnClickListener clickListener = new RecordingClickListener(this);

    private Handler handler;
    
    public void setHandler(Handler handler) {
    	this.handler = handler;
    }

	// Recording starts as soon as the service connection is established.
	static boolean requestStart(MyTracksRecordingButton button) {
		button.startRequested = true;
		// Always returns true; if a service is already connected, the flag alone starts nothing
		// until a new connection arrives.
		return true;
	}

	static void showRecordedTracksDialog(MyTracksRecordingButton button) {
		// trackId stays 0 until startRecording stores the id from trackService.a(), so 0 means
		// nothing was recorded through this button.
		if (button.trackId == 0) {
			Toast.makeText(button.context, "No recorded track", Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(button.context);
			builder.setTitle("Tracks");
			builder.setMessage("Show recorded tracks?");
			builder.setPositiveButton("Ok", new ShowTracksListener(button));
			// A null listener makes Later simply close the dialog.
			builder.setNegativeButton("Later", null);
			builder.show();
		}
	}

	/**
	 * Needs trackService to be set. It is called from onServiceConnected right after the
	 * assignment. recordingState becomes 1 on every return except after a RemoteException.
	 */
	void startRecording(){
		try {
			if (!trackService.b()) {
				trackId = trackService.a();
				recordingAnimation.start();
				Toast.makeText(context, "Recording", Toast.LENGTH_SHORT).show();
	        }            		
			recordingState = 1;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	
	public com.google.android.apps.mytracks.a.a_2 getTrackService() {
        return this.trackService;
	}
	 
	public void startAnimation() {
		recordingAnimation.start();
	}
	/**
	 * Needs trackService set, since b() is called on it first; when b() returns false nothing
	 * changes and the binding stays.
	 */
	public void stopRecording(){
		try {
			if (trackService.b()) {
				trackService.d();
				recordingAnimation.stop();
				recordingAnimation.selectDrawable(0);
				recordingState = 0;
				if (handler != null) {
	                handler.sendEmptyMessage(0);
	        	}
				
				if(trackService != null) {
					// Unbinding before clearing the field means the next bindTrackService call
					// binds afresh.
					context.unbindService(this);
					trackService = null;
				}
				Toast.makeText(context, "Recording stopped", Toast.LENGTH_SHORT).show();
	        }            		
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public void bindTrackService() {
    	try {
			// Binds only while no service is held; failures, thrown or returned as false, are only
			// logged.
			if(trackService == null) {
        		Intent intent = new Intent();
        		intent.setComponent(new ComponentName("com.google.android.maps.mytracks", "com.google.android.apps.mytracks.services.TrackRecordingService"));

        		boolean tracksBind = context.bindService(intent, this, Context.BIND_AUTO_CREATE);

        		if (tracksBind == false) {
        			Log.e("grid", "Couldn't bind to service.");
        		} else {
        			Log.e("grid", "MyTracks service binded.");
        		}
    		}
    	} catch (Exception e) {
    		Log.e("grid", e.toString());
    		Log.e("grid", "Couldn't bind to service.");
    	}
		
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
        synchronized (this) {
        	// The wrapper must be stored before the flag test, because startRecording calls
        	// through trackService.
        	trackService = com.google.android.apps.mytracks.a.a_2.a_3.a(binder);
        	if (startRequested) {
        		startRecording();
        	}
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
