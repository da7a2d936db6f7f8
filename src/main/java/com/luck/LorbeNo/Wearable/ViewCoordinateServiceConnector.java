/*
 * A bound service that holds one GoogleApiClient and exchanges messages and data with wearable
 * nodes. Clients bind, get the instance through LocalBinder, and call its send methods. startRpc
 * runs a background task that lists connected nodes, stores them, and sends "/start-activity" to
 * each. sendCoordinate pushes JSON under "/coordinate", and notifyFinish sends "/finish" to the
 * stored nodes. notifyFinish therefore depends on a completed startRpc task. Incoming messages are
 * posted to a Handler made in onCreate, and data changes are frozen and handed to
 * DataEventsProcessor.
 */
package com.luck.LorbeNo.Wearable;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.luck.LorbeNo.Data.ViewCoordinateData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Communicate with the android wear device over Google Play service
 */
public class ViewCoordinateServiceConnector extends Service implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener, MessageApi.MessageListener {
	/**
	 * Built and connected in onCreate. Every send, listener call and isConnected check goes
	 * through this one client.
	 */
	private GoogleApiClient	apiClient;
	/**
	 * Created in onCreate. It queues message handling on the thread that ran onCreate.
	 */
	private Handler			handler;
	private ScheduledExecutorService executor;
	/**
	 * Becomes true only in onConnectionFailed when result.a() holds, and is never reset by a
	 * successful connection; it allows one retry.
	 */
	private boolean			retried			= false;
	/**
	 * The last result passed to onConnectionFailed, returned by getConnectionResult. It stays null
	 * until a failure occurs.
	 */
	private ConnectionResult connectionResult;

	/**
	 * Null until a GenerateRpcTask finishes, then replaced by each run. notifyFinish iterates it.
	 */
	private List<Node>			nodes;
	public static void log(final String tag, final String msg) {
        Log.d(tag, msg);
    }
	private static final String TAG = "MainActivity";
	private static final String COORDINATE = "/coordinate";
	private static final String START_ACTIVITY = "/start-activity";
	private static final String FINISH = "/finish";
	public ViewCoordinateServiceConnector() {}

    /**
     * Binder given to clients
     */
    private final IBinder binder = new LocalBinder();

    /**
     * Class used for the client Binder.
     */
    public final class LocalBinder extends Binder {
        /**
         * Returns the outer service instance itself, so a bound client calls its methods directly.
         */
        public final ViewCoordinateServiceConnector getService() {
            return ViewCoordinateServiceConnector.this;
        }
    }

    /**
     * Sends a start-activity request to every connected wearable
     */
    public final void startRpc() {
        log(TAG, "Generating RPC");
        (new GenerateRpcTask()).execute();
    }

    /**
     * @see com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
     */
    @Override
    public final void onConnectionSuspended(int cause) {
        log(TAG, "Connection to Google API client was suspended");
    }

    /**
     * @see com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
     */
    @Override
    public final void onConnected(Bundle bundle) {
        log(TAG, "Android wear connected");
        Wearable.a.a(apiClient, this);
        Wearable.c.a(apiClient, this);
    }

    /**
     * @see com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
     */
    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        connectionResult = result;
        // Only retry the connection once
        if (this.retried == true) {
        	return;
        }
        // Once a retry is made, retried stays true; any later failure returns early.
        if (result.a()) {
            retried = true;
            this.apiClient.b();
        } else {
            Log.e(TAG, "Connection to Google API client has failed");
            retried = false;
            Wearable.a.b(apiClient, this);
            Wearable.c.b(apiClient, this);
        }
    }

    /**
     * @see com.google.android.gms.wearable.DataApi.DataListener
     */
    @Override
    public final void onDataChanged(DataEventBuffer dataEvents) {
        log(TAG, "onDataChanged: " + dataEvents);
        // Copies each event into a frozen list so DataEventsProcessor can use them outside the
        // buffer passed to this callback.
        final ArrayList events = FreezableUtils.freezeIterable(dataEvents);
        new DataEventsProcessor(this, events);
    }

    /**
     * @see com.google.android.gms.wearable.MessageApi.MessageListener
     */
    @Override
    public final void onMessageReceived(MessageEvent messageEvent) {
        log(TAG, "onMessageReceived() A message from watch was received:" + messageEvent.a()
                + " " + messageEvent.b());
        // handle the message on the service's main thread
        handler.post(new MessageEventRunnable(this, messageEvent));
    }

    /**
     * Pass the coordinate view data to the wearable device
     * @param data
     */
    public final void sendCoordinate(ViewCoordinateData data) {
    	log(TAG, "Sending data:" + data.getJsonData());
        // Builds a request at "/coordinate" whose data map holds the JSON under
        // ViewCoordinateData.DATA_MAP_KEY.
        final PutDataMapRequest dataMap = PutDataMapRequest.a(COORDINATE);
        dataMap.a().a(ViewCoordinateData.DATA_MAP_KEY, data.getJsonData());
    	dataMap.b();
        final PutDataRequest request = dataMap.c();
        request.g();
        
        log(TAG, "Generating DataItem: " + request);
        // The request is sent only when apiClient.d() is true, the same value isConnected()
        // returns. Otherwise the data is dropped without a log or error.
        if (apiClient.d()) {
            Wearable.a.putDataItem(apiClient, request).a(new PutDataResultCallback(this));
        }
    }

    /**
     * Set all the android wear device to shut down the activity
     */
    public final void notifyFinish() {
        // Uses the list from the latest startRpc task, not a fresh query. Nodes that joined later
        // receive nothing.
        for (Node node : nodes) {
            Wearable.c.sendMessage(apiClient, node.a(), FINISH, new byte[0]);
        }
    }

    /**
     * Check if the apiClient is connected
     * @return
     */
	public final boolean isConnected() {
		return apiClient.d();
	}
	
	public final ConnectionResult getConnectionResult() {
		return this.connectionResult;
	}
    
    /**
     * AsyncTask to send a start-activity request to every connected android wear device
     *
     */
    private final class GenerateRpcTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final Void doInBackground(Void... args) {
            // The set removes repeated node IDs. If the node list reads x, y, x, the set holds x
            // and y, so two start messages go out.
            final HashSet<String> results = new HashSet<String>();
            final NodeApi.GetConnectedNodesResult nodes = Wearable.d.a(apiClient).a();
            for (Node node : nodes.b()) {
                results.add(node.a());
            }
			// The full list is stored without removing repeats. With x, y, x, notifyFinish would
			// send three finish messages.
			ViewCoordinateServiceConnector.this.nodes = nodes.b();
			
			for (final String nodeId : results) {
                // Each send registers a StartActivityResultCallback on this service for its
                // result.
                Wearable.c.sendMessage(apiClient, nodeId, START_ACTIVITY, new byte[0])
                        .a(new StartActivityResultCallback(ViewCoordinateServiceConnector.this));
            }
            return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
		return binder;
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	// A Handler created with no arguments binds to the looper of the thread running onCreate,
    	// which for a Service is the main thread.
    	this.handler = new Handler();
    	log(TAG, "onCreate");
    	executor = new ScheduledThreadPoolExecutor(1);
    	
    	apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.l).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        // The connect call returns at once. onConnected or onConnectionFailed follows later on the
        // callback thread.
        apiClient.b();
    }

    @Override
    public void onDestroy() {
        // Cleans up whether or not a retry was made.
        Wearable.a.b(apiClient, this);
        Wearable.c.b(apiClient, this);
        // The listener calls come before c() on the client, mirroring their order in onConnected.
        apiClient.c();
        super.onDestroy();
    }
  
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	log(TAG, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

	// All clients have unbound with unbindService()
    @Override
    public boolean onUnbind(Intent intent) {
    	log(TAG, "onUnbind");
    	// The inherited onUnbind returns false, so onRebind is not called when clients bind again.
    	return super.onUnbind(intent);
    }

}
