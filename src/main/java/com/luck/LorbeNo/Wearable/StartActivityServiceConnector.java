/*
 * Wearable listener service that builds an API client in onCreate and passes itself to Wearable.c
 * once the client reports a connection. When a message arrives whose b() value equals
 * START_ACTIVITY, it starts WatchActivity. onDestroy reverses the Wearable.c hand-off and calls
 * c() on the client before the superclass teardown runs.
 */
package com.luck.LorbeNo.Wearable;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Watch-side launcher: opens WatchActivity when the phone's ViewCoordinateServiceConnector sends
 * START_ACTIVITY, and ignores every other message.
 */
public class StartActivityServiceConnector extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks, MessageApi.MessageListener {
    private static final String START_ACTIVITY = "/start-activity";

    GoogleApiClient apiClient;

    @Override
    public final void onConnectionSuspended(int cause) {}

    @Override
    public final void onConnected(Bundle bundle) {
        // This runs from the connection callback registered in onCreate, so it happens after the
        // client connects and never before.
        Wearable.c.a(apiClient, this);
    }

    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.b().equals(START_ACTIVITY)) {
            Intent intent = new Intent(this.getApplicationContext(), WatchActivity.class);
            // A service has no activity task of its own, and Android refuses to start an activity
            // from a non-activity context unless FLAG_ACTIVITY_NEW_TASK is set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.l).addConnectionCallbacks(this).build();
        apiClient.b();
    }

    @Override
    public void onDestroy() {
        // Teardown runs in the reverse order of setup: first the hand-off made in onConnected,
        // then the client, then super.onDestroy.
        Wearable.c.b(apiClient, this);
        apiClient.c();
        super.onDestroy();
    }

}
