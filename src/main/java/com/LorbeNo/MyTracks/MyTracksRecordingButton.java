/*
 * Shows an animated button that controls recording in an external track-recording service, reached
 * by component name. connectService binds to that service, and the connection arrives later in
 * onServiceConnected. That method stores the a_2 interface and calls startRecording when
 * startRequested is set. startRecording and stopRecording drive the animation and recordingState
 * from the service calls. stopRecording also notifies statusHandler and unbinds, so the next
 * connectService binds again.
 */
package com.LorbeNo.MyTracks;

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

import com.LorbeNo.R;
import com.google.android.apps.mytracks.a.a_2;
import com.luck.LorbeNo.MyTracks.ShowTracksListener;

public class MyTracksRecordingButton extends ImageButton implements
		ServiceConnection {

	Context context;
	AnimationDrawable mAnimation;
	Drawable mDrawable;
	a_2 mTrackService;
	int recordingState = 0;
	long mTrackId = 0;
	boolean startRequested = false;
	private Handler statusHandler;

	OnClickListener clickListener = new RecordingButtonClickListener(this);

	public MyTracksRecordingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The resource must be an animation drawable, since getDrawable is cast to
		// AnimationDrawable. The button starts hidden.
		mDrawable = context.getResources().getDrawable(R.drawable.track_recording_animation);
		this.setImageDrawable(mDrawable);
		mAnimation = (AnimationDrawable) this.getDrawable();
		this.setOnClickListener(clickListener);
		this.setVisibility(View.GONE);
	}

	final void startRecording() {
		try {
			// Calls mTrackService directly, so the service must already be connected. a() is only
			// called, and mTrackId only replaced, when b() returns false.
			if (!mTrackService.b()) {
				mTrackId = mTrackService.a();
				mAnimation.start();
				Toast.makeText(context, "Recording", Toast.LENGTH_SHORT).show();
			}
			// Set to 1 also when recording was already running, but not when the remote call failed.
			recordingState = 1;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	// Offers to show the recorded tracks, if a track was recorded.
	void showRecordedTracks() {
		// An mTrackId of 0 means no id was stored. stopRecording does not clear it, so the dialog
		// can still offer the last track after recording stops.
		if (mTrackId == 0L) {
			Toast.makeText(context, "No recorded track", Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("Tracks");
			builder.setMessage("Show recorded tracks?");
			builder.setPositiveButton("Ok", new ShowTracksListener(this));
			builder.setNegativeButton("Later", null);
			builder.show();
		}
	}

	public final void connectService() {
		try {
			// Binds only when no interface is held; mTrackService stays null until
			// onServiceConnected runs. A false result from bindService or a thrown exception is
			// only logged.
			if (mTrackService == null) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(
						"com.google.android.maps.mytracks",
						"com.google.android.apps.mytracks.services.TrackRecordingService"));

				final boolean success = context.bindService(intent, this,
						Context.BIND_AUTO_CREATE);
				if (!success) {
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

	public final void setStatusHandler(final Handler handler) {
		statusHandler = handler;
	}

	public final a_2 getTrackService() {
		return mTrackService;
	}

	public final void stopRecording() {
		try {
			// Nothing happens when b() returns false. Otherwise the animation goes back to frame
			// 0, statusHandler gets an empty message with what 0, and the service is unbound and
			// dropped.
			if (mTrackService.b()) {
				mTrackService.d();
				mAnimation.stop();
				mAnimation.selectDrawable(0);
				recordingState = 0;

				if (statusHandler != null) {
					statusHandler.sendEmptyMessage(0);
				}

				if (mTrackService != null) {
					this.context.unbindService(this);
					mTrackService = null;
				}
				Toast.makeText(context, "Recording stopped", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public final void playRecordingAnimation() {
		mAnimation.start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
	}

	@Override
	public void onServiceConnected(final ComponentName className,
			final IBinder service) {
		// Holding the lock keeps storing the interface and checking startRequested together as one
		// step.
		synchronized (this) {
			mTrackService = a_2.a_3.a(service);
			if (startRequested) {
				startRecording();
			}
		}
	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
	}
}
