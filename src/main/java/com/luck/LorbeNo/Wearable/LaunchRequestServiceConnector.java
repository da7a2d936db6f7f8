/*
 * Opens the ViewCoordinate activity in a new task when an incoming message event's b() value
 * equals "/open-app". onCreate builds a GoogleApiClient with this service as both connection and
 * failure listener, then calls b() on it. onConnected passes the client and this service to
 * Wearable.a.a and Wearable.c.a. onDestroy makes the matching b calls with the same arguments
 * before calling c() on the client.
 */
package com.luck.LorbeNo.Wearable;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.luck.GgridReference.ViewCoordinate;

public class LaunchRequestServiceConnector extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, MessageApi.MessageListener {
	private static final String OPEN_ANDROID_ACTIVITY_PROFILE = "/open-app";
	
	GoogleApiClient apiClient;
	
    @Override
    public final void onConnectionSuspended(int cause) {}
 
    @Override
    public final void onConnected(Bundle bundle) {
        Wearable.a.a(apiClient, this);
        Wearable.c.a(apiClient, this);
    }
 
    @Override
    public final void onConnectionFailed(ConnectionResult result) {}
    
    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {
        // The comparison is exact and case-sensitive; any other value is ignored without logging.
        if (messageEvent.b().equals(OPEN_ANDROID_ACTIVITY_PROFILE)) {
			Intent intent = new Intent(this.getApplicationContext(), ViewCoordinate.class);
			// Android requires this flag because the activity is started from a Service context,
			// which has no task of its own.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("get", "AndroidWear");
			startActivity(intent);
        }
    }
	    
    @Override
    public void onCreate() {
    	super.onCreate();
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.l).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        apiClient.b();
    }
 
    @Override
    public void onDestroy() {
        Wearable.a.b(apiClient, this);
        Wearable.c.b(apiClient, this);
        apiClient.c();
        super.onDestroy();
    }

}
