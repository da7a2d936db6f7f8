package com.luck.LorbeNo.MyTracks;

import android.view.View;

/**
 * Starts recording when idle (binding the MyTracks service first if needed), otherwise stops it
 * and offers the recorded tracks.
 */
class RecordingClickListener implements View.OnClickListener {
    private final MyTracksRecordingButton button;

    RecordingClickListener(MyTracksRecordingButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        if (button.recordingState == 0) {
            MyTracksRecordingButton.requestStart(button);
            if (button.trackService == null) {
                button.bindTrackService();
            } else {
                button.startRecording();
            }
        } else {
            button.stopRecording();
            MyTracksRecordingButton.showRecordedTracksDialog(button);
        }
    }
}
