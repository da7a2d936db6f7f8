// Stand-in for the MyTracks API's track provider (obfuscated names a_2, a_3, b_2).
package com.google.android.apps.mytracks.content;

import android.content.Context;
import android.location.Location;

import com.google.android.apps.mytracks.services.TrackRecordingService;

import java.util.Iterator;
import java.util.List;

/** Reads the points of the track being recorded. */
public class a_2 {
	/** The point columns a reader asks for; the stand-in always reads the whole point. */
	public static final a_3 a = new a_3();

	private final List<Location> points;

	public a_2(List<Location> points) {
		this.points = points;
	}

	/** Reads what the MyTracks recording service records. */
	public a_2(Context context) {
		this(TrackRecordingService.POINTS);
	}

	/** A new, empty track to fill with the points. */
	public Track a() {
		return new Track();
	}

	/** Iterates the recorded points in order. */
	public b_2 b() {
		return new b_2(points.iterator());
	}

	public static final class a_3 {
		private a_3() {
		}
	}

	/** A point iterator that must be closed with a(). */
	public static final class b_2 implements Iterator<Location> {
		private Iterator<Location> points;

		b_2(Iterator<Location> points) {
			this.points = points;
		}

		@Override
		public boolean hasNext() {
			return points != null && points.hasNext();
		}

		@Override
		public Location next() {
			return points.next();
		}

		/** Closes the iterator. */
		public void a() {
			points = null;
		}
	}
}
