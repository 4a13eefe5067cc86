/*
 * Binder callback that reports one AudioItem. Stub is the receiving side: it unmarshals the item
 * and calls onStatusChanged on the local object. Proxy is the sending side: it writes the
 * interface token, a presence flag and the item, then waits for the reply. asInterface chooses
 * between the two sides.
 */
package com.bralaren.framework.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Written by hand as the aidl tool would generate it from:
 * interface IMediaPlayStatusChanged { void onStatusChanged(in AudioItem audio); }
 */
public interface IMediaPlayStatusChanged extends IInterface {

	public static abstract class Stub extends Binder implements IMediaPlayStatusChanged {
		private static final String DESCRIPTOR = "com.bralaren.framework.media.IMediaPlayStatusChanged";
		/**
		 * The only transaction of this interface; both sides must use the same code.
		 */
		static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IMediaPlayStatusChanged asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A binder from this process returns the local object, so calls skip parcelling.
			if (iin != null && iin instanceof IMediaPlayStatusChanged) {
				return (IMediaPlayStatusChanged) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onStatusChanged:
				data.enforceInterface(DESCRIPTOR);
				// A leading 0 stands for a null item and a 1 for an item that follows, mirroring
				// the proxy's write.
				this.onStatusChanged(data.readInt() != 0 ? AudioItem.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IMediaPlayStatusChanged {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onStatusChanged(AudioItem audio) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (audio != null) {
						data.writeInt(1);
						audio.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_onStatusChanged, data, reply, 0);
					// Rethrows any exception the remote side wrote into the reply.
					reply.readException();
				} finally {
					// Both parcels are recycled even when transact or readException throws.
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	public void onStatusChanged(AudioItem audio) throws RemoteException;
}
