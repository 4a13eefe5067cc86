/*
 * Binder interface of the media playback service, with Stub for the service side and Proxy for
 * callers in other processes. Each method has a transaction code fixed by its position after
 * FIRST_CALL_TRANSACTION. Both sides must agree on those codes and on the order in which arguments
 * and results are written. onTransact checks the code range and enforces the interface token once.
 * It then decodes the arguments, calls the matching method and writes any result after
 * writeNoException, while the void methods share one reply. Proxy builds each call from begin,
 * call, callInt and callLong, which between them recycle both parcels.
 */
package com.bralaren.framework.media;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Written by hand as the aidl tool would generate it from an interface IMediaPlaybackService that
 * declares the methods below in this order (AudioItem arguments are "in").
 */
public interface IMediaPlaybackService extends IInterface {

	public static abstract class Stub extends Binder implements IMediaPlaybackService {
		private static final String DESCRIPTOR = "com.bralaren.framework.media.IMediaPlaybackService";
		/**
		 * Codes run from FIRST_CALL_TRANSACTION + 0 to + 22 in declaration order. Inserting or
		 * reordering one shifts every later code, and a proxy and stub that disagree then call the
		 * wrong method.
		 */
		static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_setRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_getRepeatMode = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_setSendBroadcast = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getSendBroadcast = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_openAndPlay = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_add = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_removes = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_remove = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_move = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_getItems = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getItem = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_getIndex = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_setIndex = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_pause = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_play = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_prev = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_next = IBinder.FIRST_CALL_TRANSACTION + 19;
		static final int TRANSACTION_position = IBinder.FIRST_CALL_TRANSACTION + 20;
		static final int TRANSACTION_duration = IBinder.FIRST_CALL_TRANSACTION + 21;
		/**
		 * The last code; onTransact uses it as the upper bound of its range check, so a method
		 * added after it must also move that check.
		 */
		static final int TRANSACTION_seek = IBinder.FIRST_CALL_TRANSACTION + 22;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IMediaPlaybackService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// A binder from this process returns the service object itself, so calls are plain
			// Java calls.
			if (iin != null && iin instanceof IMediaPlaybackService) {
				return (IMediaPlaybackService) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Answered before the range check, with no interface token to enforce.
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside this interface's range, such as FIRST_CALL_TRANSACTION + 23, go to
			// Binder's default handling.
			if (code < TRANSACTION_isPlaying || code > TRANSACTION_seek) {
				return super.onTransact(code, data, reply, flags);
			}
			// Checked once here for every method of the interface.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
			case TRANSACTION_isPlaying: {
				boolean result = this.isPlaying();
				reply.writeNoException();
				// Booleans travel as ints: 1 for true, 0 for false.
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_setRepeatMode:
				this.setRepeatMode(data.readInt());
				break;
			case TRANSACTION_getRepeatMode: {
				int result = this.getRepeatMode();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setSendBroadcast:
				this.setSendBroadcast(data.readInt() != 0);
				break;
			case TRANSACTION_getSendBroadcast: {
				boolean result = this.getSendBroadcast();
				reply.writeNoException();
				reply.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_openAndPlay:
				// openAndPlay, remove and getItem share one layout: an int 0 for null, or 1
				// followed by the item.
				this.openAndPlay(data.readInt() != 0 ? AudioItem.CREATOR.createFromParcel(data) : null);
				break;
			case TRANSACTION_open: {
				// The array comes first and then the int, the order in which Proxy.open writes
				// them.
				AudioItem[] audios = data.createTypedArray(AudioItem.CREATOR);
				this.open(audios, data.readInt());
				break;
			}
			case TRANSACTION_add: {
				AudioItem[] audios = data.createTypedArray(AudioItem.CREATOR);
				this.add(audios, data.readInt());
				break;
			}
			case TRANSACTION_removes: {
				// from is read into a local first, so the two ints come out in the order the proxy
				// wrote them.
				int from = data.readInt();
				int result = this.removes(from, data.readInt());
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_remove: {
				int result = this.remove(data.readInt() != 0 ? AudioItem.CREATOR.createFromParcel(data) : null);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_move: {
				int position = data.readInt();
				this.move(position, data.readInt());
				break;
			}
			case TRANSACTION_getItems: {
				AudioItem[] result = this.getItems();
				reply.writeNoException();
				// PARCELABLE_WRITE_RETURN_VALUE marks the items as return values; the array is
				// written with its length.
				reply.writeTypedArray(result, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				return true;
			}
			case TRANSACTION_getItem: {
				AudioItem result = this.getItem();
				reply.writeNoException();
				// A missing current item is sent as a single 0.
				if (result != null) {
					reply.writeInt(1);
					result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					reply.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getIndex: {
				int result = this.getIndex();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}
			case TRANSACTION_setIndex:
				this.setIndex(data.readInt());
				break;
			case TRANSACTION_stop:
				this.stop();
				break;
			case TRANSACTION_pause:
				this.pause();
				break;
			case TRANSACTION_play:
				this.play();
				break;
			case TRANSACTION_prev:
				this.prev();
				break;
			case TRANSACTION_next:
				this.next();
				break;
			case TRANSACTION_position: {
				long result = this.position();
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_duration: {
				long result = this.duration();
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			case TRANSACTION_seek: {
				long result = this.seek(data.readLong());
				reply.writeNoException();
				reply.writeLong(result);
				return true;
			}
			}
			// the void methods end here
			reply.writeNoException();
			// A void method's proxy reads only this exception header and then recycles the reply.
			return true;
		}

		private static class Proxy implements IMediaPlaybackService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Every request starts with the interface token that onTransact enforces.
			 */
			private static Parcel begin() {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				return data;
			}

			/**
			 * Writes the same null flag that onTransact reads before createFromParcel.
			 */
			private static void writeItem(Parcel data, AudioItem audio) {
				if (audio != null) {
					data.writeInt(1);
					audio.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
			}

			/**
			 * Sends data (and recycles it); the caller reads and recycles the returned reply.
			 */
			private Parcel call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				// On success the reply is returned still open, and each caller recycles it once.
				// On failure it is recycled here. data is recycled in every case.
				try {
					mRemote.transact(code, data, reply, 0);
					// Throws here when the service wrote an exception, before any result is read.
					reply.readException();
					return reply;
				} catch (RemoteException e) {
					reply.recycle();
					throw e;
				} catch (RuntimeException e) {
					reply.recycle();
					throw e;
				} finally {
					data.recycle();
				}
			}

			private int callInt(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					// The reply is recycled after the read even if readInt throws.
					return reply.readInt();
				} finally {
					reply.recycle();
				}
			}

			private long callLong(int code, Parcel data) throws RemoteException {
				Parcel reply = call(code, data);
				try {
					return reply.readLong();
				} finally {
					reply.recycle();
				}
			}

			@Override
			public boolean isPlaying() throws RemoteException {
				// Nonzero means true, matching the 1 or 0 written by onTransact.
				return callInt(TRANSACTION_isPlaying, begin()) != 0;
			}

			@Override
			public void setRepeatMode(int mode) throws RemoteException {
				Parcel data = begin();
				data.writeInt(mode);
				// Void calls recycle the reply at once; call has already checked it for an
				// exception.
				call(TRANSACTION_setRepeatMode, data).recycle();
			}

			@Override
			public int getRepeatMode() throws RemoteException {
				return callInt(TRANSACTION_getRepeatMode, begin());
			}

			@Override
			public void setSendBroadcast(boolean send) throws RemoteException {
				Parcel data = begin();
				data.writeInt(send ? 1 : 0);
				call(TRANSACTION_setSendBroadcast, data).recycle();
			}

			@Override
			public boolean getSendBroadcast() throws RemoteException {
				return callInt(TRANSACTION_getSendBroadcast, begin()) != 0;
			}

			@Override
			public void openAndPlay(AudioItem audio) throws RemoteException {
				Parcel data = begin();
				writeItem(data, audio);
				call(TRANSACTION_openAndPlay, data).recycle();
			}

			@Override
			public void open(AudioItem[] audios, int position) throws RemoteException {
				Parcel data = begin();
				// Array and then int, the order the open case reads them; add uses the same
				// layout.
				data.writeTypedArray(audios, 0);
				data.writeInt(position);
				call(TRANSACTION_open, data).recycle();
			}

			@Override
			public void add(AudioItem[] audios, int autoplay) throws RemoteException {
				Parcel data = begin();
				data.writeTypedArray(audios, 0);
				data.writeInt(autoplay);
				call(TRANSACTION_add, data).recycle();
			}

			@Override
			public int removes(int from, int to) throws RemoteException {
				Parcel data = begin();
				data.writeInt(from);
				data.writeInt(to);
				// from before to, matching the read order in the removes case.
				return callInt(TRANSACTION_removes, data);
			}

			@Override
			public int remove(AudioItem audio) throws RemoteException {
				Parcel data = begin();
				writeItem(data, audio);
				return callInt(TRANSACTION_remove, data);
			}

			@Override
			public void move(int position, int toWhere) throws RemoteException {
				Parcel data = begin();
				data.writeInt(position);
				data.writeInt(toWhere);
				call(TRANSACTION_move, data).recycle();
			}

			@Override
			public AudioItem[] getItems() throws RemoteException {
				Parcel reply = call(TRANSACTION_getItems, begin());
				try {
					// Reads the typed array that onTransact wrote for getItems.
					return reply.createTypedArray(AudioItem.CREATOR);
				} finally {
					reply.recycle();
				}
			}

			@Override
			public AudioItem getItem() throws RemoteException {
				Parcel reply = call(TRANSACTION_getItem, begin());
				try {
					// A 0 means the service had no current item.
					return reply.readInt() != 0 ? AudioItem.CREATOR.createFromParcel(reply) : null;
				} finally {
					reply.recycle();
				}
			}

			@Override
			public int getIndex() throws RemoteException {
				return callInt(TRANSACTION_getIndex, begin());
			}

			@Override
			public void setIndex(int position) throws RemoteException {
				Parcel data = begin();
				data.writeInt(position);
				call(TRANSACTION_setIndex, data).recycle();
			}

			@Override
			public void stop() throws RemoteException {
				call(TRANSACTION_stop, begin()).recycle();
			}

			@Override
			public void pause() throws RemoteException {
				call(TRANSACTION_pause, begin()).recycle();
			}

			@Override
			public void play() throws RemoteException {
				call(TRANSACTION_play, begin()).recycle();
			}

			@Override
			public void prev() throws RemoteException {
				call(TRANSACTION_prev, begin()).recycle();
			}

			@Override
			public void next() throws RemoteException {
				call(TRANSACTION_next, begin()).recycle();
			}

			@Override
			public long position() throws RemoteException {
				return callLong(TRANSACTION_position, begin());
			}

			@Override
			public long duration() throws RemoteException {
				return callLong(TRANSACTION_duration, begin());
			}

			@Override
			public long seek(long pos) throws RemoteException {
				Parcel data = begin();
				data.writeLong(pos);
				// The reply carries the long that seek returned on the service side.
				return callLong(TRANSACTION_seek, data);
			}
		}
	}

	public boolean isPlaying() throws RemoteException;

	public void setRepeatMode(int mode) throws RemoteException;

	public int getRepeatMode() throws RemoteException;

	public void setSendBroadcast(boolean send) throws RemoteException;

	public boolean getSendBroadcast() throws RemoteException;

	public void openAndPlay(AudioItem audio) throws RemoteException;

	public void open(AudioItem[] audios, int position) throws RemoteException;

	public void add(AudioItem[] audios, int autoplay) throws RemoteException;

	public int removes(int from, int to) throws RemoteException;

	public int remove(AudioItem audio) throws RemoteException;

	public void move(int position, int toWhere) throws RemoteException;

	public AudioItem[] getItems() throws RemoteException;

	public AudioItem getItem() throws RemoteException;

	public int getIndex() throws RemoteException;

	public void setIndex(int position) throws RemoteException;

	public void stop() throws RemoteException;

	public void pause() throws RemoteException;

	public void play() throws RemoteException;

	public void prev() throws RemoteException;

	public void next() throws RemoteException;

	public long position() throws RemoteException;

	public long duration() throws RemoteException;

	public long seek(long pos) throws RemoteException;
}
