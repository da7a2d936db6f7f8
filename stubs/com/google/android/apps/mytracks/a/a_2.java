// Stand-in for the MyTracks track recording service interface (obfuscated AIDL names a_2, a_3).
package com.google.android.apps.mytracks.a;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** The recording service as its clients call it. */
public interface a_2 extends IInterface {
	/** Starts a new track and returns its id. */
	long a() throws RemoteException;

	/** Whether a track is being recorded. */
	boolean b() throws RemoteException;

	/** The id of the track being recorded, -1 when none. */
	long c() throws RemoteException;

	/** Ends the track being recorded. */
	void d() throws RemoteException;

	/** The service side: a binder that clients turn back into the interface. */
	abstract class a_3 extends Binder implements a_2 {
		private static final String DESCRIPTOR = "com.google.android.apps.mytracks.a.a_2";

		public a_3() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		/** The interface behind a binder the service handed out. */
		public static a_2 a(IBinder binder) {
			return binder == null ? null : (a_2) binder.queryLocalInterface(DESCRIPTOR);
		}
	}
}
