package com.luck.LorbeNo.Wearable;

import com.google.android.gms.wearable.DataItem;

import java.util.List;

/**
 * Logs the data items the watch changed. The work is done in the constructor, as the connector
 * keeps no reference to it.
 */
class DataEventsProcessor {
    private static final String TAG = "DataEventsProcessor";

    DataEventsProcessor(ViewCoordinateServiceConnector connector, List<DataItem> events) {
        for (DataItem item : events) {
            ViewCoordinateServiceConnector.log(TAG, "Data item changed: " + item.getPath());
        }
    }
}
