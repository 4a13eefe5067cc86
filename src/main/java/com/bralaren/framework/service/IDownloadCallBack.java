/*
 * Carries download status and progress callbacks across a Binder boundary. A receiver extends Stub
 * and implements the two methods, and a sender wraps the receiver's IBinder with Stub.asInterface.
 * That call returns the Stub itself when the binder lives in the same process, and otherwise a
 * Proxy that writes each call into a Parcel and calls transact. Stub.onTransact reads the Parcel
 * back in the same order and dispatches to the implementation, so the interface token, argument
 * order and transaction codes must match on both sides.
 */
package com.bralaren.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Written by hand as the aidl tool would generate it from:
 * interface IDownloadCallBack { void onStatusChanged(int status); void onDownloadProgress(long current, long total); }
 */
public interface IDownloadCallBack extends IInterface {

	public static abstract class Stub extends Binder implements IDownloadCallBack {
		private static final String DESCRIPTOR = "com.bralaren.framework.service.IDownloadCallBack";
		/**
		 * Proxy and onTransact must use the same code for each method, so reordering or inserting
		 * methods changes the protocol for both sides at once.
		 */
		static final int TRANSACTION_onStatusChanged = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_onDownloadProgress = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// finds it for callers in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDownloadCallBack asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Same-process binder: the local object is returned, so calls are plain Java calls
			// with no parceling.
			if (iin != null && iin instanceof IDownloadCallBack) {
				return (IDownloadCallBack) iin;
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
			// Answering the interface-name query with DESCRIPTOR lets the peer check which
			// interface it is talking to.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onStatusChanged:
				// Throws SecurityException when the token that Proxy wrote with
				// writeInterfaceToken is not DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				this.onStatusChanged(data.readInt());
				// Writes the success marker that Proxy's readException consumes before the call
				// returns.
				reply.writeNoException();
				return true;
			case TRANSACTION_onDownloadProgress:
				data.enforceInterface(DESCRIPTOR);
				// The first long is current and the second is total, the order in which
				// Proxy.onDownloadProgress writes them.
				long current = data.readLong();
				this.onDownloadProgress(current, data.readLong());
				reply.writeNoException();
				return true;
			}
			// Unknown codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDownloadCallBack {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void onStatusChanged(int status) throws RemoteException {
				// Both parcels come from the pool and are recycled in finally, whether transact
				// succeeds or throws.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(status);
					// Flags 0 makes this a two-way call: the caller blocks until the receiver's
					// onTransact returns.
					mRemote.transact(TRANSACTION_onStatusChanged, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void onDownloadProgress(long current, long total) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(current);
					data.writeLong(total);
					mRemote.transact(TRANSACTION_onDownloadProgress, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	public void onStatusChanged(int status) throws RemoteException;

	public void onDownloadProgress(long current, long total) throws RemoteException;
}
