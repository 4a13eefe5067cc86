/*
 * Defines the Binder protocol that carries DownloadTask objects to addTask and removeTask
 * implementations, with removeTask returning a boolean. Stub.asInterface gives either the local
 * Stub or a Proxy. The Proxy writes an interface token, then a presence flag and the parcelled
 * task, and Stub.onTransact reads them back in that order before calling the implementation.
 * removeTask's boolean travels back as an int after the no-exception marker.
 */
package com.bralaren.framework.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Written by hand as the aidl tool would generate it from:
 * interface IDownloadService { void addTask(in DownloadTask task); boolean removeTask(in DownloadTask task); }
 */
public interface IDownloadService extends IInterface {

	public static abstract class Stub extends Binder implements IDownloadService {
		private static final String DESCRIPTOR = "com.bralaren.framework.service.IDownloadService";
		static final int TRANSACTION_addTask = IBinder.FIRST_CALL_TRANSACTION + 0;
		/**
		 * These codes are shared by Proxy and onTransact, so both sides must agree on the method
		 * order.
		 */
		static final int TRANSACTION_removeTask = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDownloadService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// In the same process the Stub is used directly, so the task object is passed without
			// parceling.
			if (iin != null && iin instanceof IDownloadService) {
				return (IDownloadService) iin;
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
			case TRANSACTION_addTask:
				data.enforceInterface(DESCRIPTOR);
				// A leading int of 0 means a null task. Any other value means a DownloadTask
				// follows, which DownloadTask.CREATOR rebuilds; this matches what writeTask
				// produces on the Proxy side.
				this.addTask(data.readInt() != 0 ? DownloadTask.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				return true;
			case TRANSACTION_removeTask:
				data.enforceInterface(DESCRIPTOR);
				// The result is written after writeNoException because Proxy.removeTask calls
				// readException before readInt; for example, true travels as 1 and reads back as
				// true.
				boolean result = this.removeTask(data.readInt() != 0 ? DownloadTask.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDownloadService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public void addTask(DownloadTask task) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					writeTask(data, task);
					// Flags 0 blocks the caller until the service's onTransact has finished.
					mRemote.transact(TRANSACTION_addTask, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public boolean removeTask(DownloadTask task) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					writeTask(data, task);
					mRemote.transact(TRANSACTION_removeTask, data, reply, 0);
					reply.readException();
					// readInt must come after readException; any nonzero int means true.
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Writes the layout onTransact expects: 1 followed by the task's own parcel data for a
			 * task, or 0 alone for null.
			 */
			private static void writeTask(Parcel data, DownloadTask task) {
				if (task != null) {
					data.writeInt(1);
					task.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
			}
		}
	}

	public void addTask(DownloadTask task) throws RemoteException;

	public boolean removeTask(DownloadTask task) throws RemoteException;
}
