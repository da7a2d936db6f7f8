package com.luck.GgridReference.Osm;

import android.graphics.Color;
import android.location.Location;

import com.google.android.apps.mytracks.content.Track;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.PathOverlay;

/** Draws the recorded MyTracks track on the OpenStreetMap map. */
public class OsmTrackOverlay extends PathOverlay {

	public OsmTrackOverlay(ResourceProxy resourceProxy) {
		super(Color.BLUE, resourceProxy);
	}

	/** Replaces the drawn track. */
	public void setTrack(Track track) {
		clearPath();
		for (Location location : track.getLocations()) {
			addPoint(new GeoPoint(location.getLatitude(), location.getLongitude()));
		}
	}
}
