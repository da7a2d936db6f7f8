/*
 * Result callback for a data put: it logs the path of the returned data item through the
 * connector's static log helper, and does not keep the connector it is given.
 */
package com.luck.LorbeNo.Wearable;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;

/** Logs the data item a coordinate was put under. */
class PutDataResultCallback implements ResultCallback<DataApi.DataItemResult> {
    private static final String TAG = "PutDataResultCallback";

    PutDataResultCallback(ViewCoordinateServiceConnector connector) {
    }

    @Override
    public void onResult(DataApi.DataItemResult result) {
        ViewCoordinateServiceConnector.log(TAG, "Put data item: " + result.getDataItem().getPath());
    }
}
