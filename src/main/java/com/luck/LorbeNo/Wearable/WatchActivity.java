/*
 * Watch-side screen that hosts a ViewCoordinateFragment and fills it from data items. onCreate
 * adds the fragment and builds the API client. onConnected passes this activity to Wearable.a and
 * Wearable.c. After that, onDataChanged hands each "/coordinate" item to the fragment and
 * onMessageReceived finishes the activity on "/finish". onDestroy undoes both hand-offs before
 * calling c() on the client.
 */
package com.luck.LorbeNo.Wearable;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.luck.LorbeNo.Data.ViewCoordinateData;
import com.luck.LorbeNo.Fragment.ViewCoordinateFragment;

/**
 * Watch side: shows ViewCoordinateFragment with the coordinates the phone puts under
 * "/coordinate", and closes on the phone's "/finish".
 */
public class WatchActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        DataApi.DataListener, MessageApi.MessageListener {
    ViewCoordinateFragment fragment;
    private GoogleApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is assigned here, before the client exists, because onDataChanged uses it
        // without a null check.
        fragment = new ViewCoordinateFragment();
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.l).addConnectionCallbacks(this).build();
        apiClient.b();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Wearable.a.a(apiClient, this);
        Wearable.c.a(apiClient, this);
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        // Each item in the buffer is checked in order. Items under any other path are skipped, and
        // several "/coordinate" items in one buffer are each passed to the fragment in turn.
        for (DataItem item : dataEvents) {
            if ("/coordinate".equals(item.getPath())) {
                ViewCoordinateData data = new ViewCoordinateData();
                // The string stored in the item's data map under ViewCoordinateData.DATA_MAP_KEY
                // goes into a fresh ViewCoordinateData for each item.
                data.setViewCoordinateData(item.getDataMap().getString(ViewCoordinateData.DATA_MAP_KEY));
                fragment.setViewCoordinateData(data);
            }
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        // The constant is the receiver of equals, so a null b() simply fails the match.
        if ("/finish".equals(messageEvent.b())) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both hand-offs from onConnected are undone before c() on the client, in the same order
        // they were made.
        Wearable.a.b(apiClient, this);
        Wearable.c.b(apiClient, this);
        apiClient.c();
        super.onDestroy();
    }
}
