/*
 * Shows a coordinate readout on a Wear screen: the fragment inflates a WatchViewStub, whose
 * inflation callback fills the view fields later, and setViewCoordinateData then pushes one
 * ViewCoordinateData into them. The text fields get coordinate, compass and mils strings, while
 * SNR and location accuracy go to the MeterView through setSnr and setAccuracy. The view fields
 * stay null until the stub has inflated its layout.
 */
package com.luck.LorbeNo.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.luck.LorbeNo.CustomView.MeterView;
import com.luck.LorbeNo.Data.ViewCoordinateData;
import com.luck.LorbeNo.R;

public class ViewCoordinateFragment extends Fragment {
    public static final String TAG = "ViewCoordinateFragment";

    TextView tvCoordinate;
    TextView tvCompass;
    TextView tvMils;
    MeterView mMeterView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_view_coordinate_fragment, container, false);

        final WatchViewStub stub = (WatchViewStub) view.findViewById(R.id.watch_view_stub);
        // The stub inflates its layout after onCreateView returns, so the views can only be looked
        // up here and not right after inflate.
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                tvCoordinate = (TextView) stub.findViewById(R.id.tvCoordinate);
                tvCompass = (TextView) stub.findViewById(R.id.tvCompass);
                tvMils = (TextView) stub.findViewById(R.id.tvMils);
                mMeterView = (MeterView) stub.findViewById(R.id.meterView);
            }
        });

        return view;
    }

    public void setViewCoordinateData(ViewCoordinateData viewCoordinateData) {
        // Updates that arrive while the fragment is hidden, or before the stub has inflated its
        // layout, are dropped, not queued.
        if (isVisible() && tvCoordinate != null) {
            Log.d(TAG, "Message received:" + viewCoordinateData.getJsonData());
            tvCoordinate.setText(viewCoordinateData.getCoordinate());
            tvCompass.setText(viewCoordinateData.getCompass());
            tvMils.setText(viewCoordinateData.getMils());
            // SNR and accuracy are passed as numbers to the meter view rather than set as text.
            setSnr(viewCoordinateData.getSnr());
            setAccuracy(viewCoordinateData.getLocationAccuracy());
        }
    }

    /**
     * Has no visibility or inflation check of its own, so a direct call needs the stub already
     * inflated for mMeterView to be set.
     */
    public void setSnr(double snr) {
        mMeterView.setSnr(snr);
    }

    public void setAccuracy(double accuracy) {
        mMeterView.setAccuracy(accuracy);
    }
}
