package com.bralaren.framework.media;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;

import com.bralaren.framework.net.rbd.RBDFactory;
import com.bralaren.framework.service.BaseService;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Plays a playlist of AudioItem paths (local files or stream urls) with one MediaPlayer, and reports
 * every status change through the item's IMediaPlayStatusChanged (and a broadcast when enabled).
 */
public class MediaPlaybackService extends BaseService {
	/**
	 * Repeat modes: stop after the last item, repeat the current item, wrap to the first item.
	 */
	private static final int REPEAT_NONE = 0;
	private static final int REPEAT_CURRENT = 1;
	private static final int REPEAT_ALL = 2;
	/**
	 * Statuses reported here. AudioPlayer itself sets 1 (play requested) and 6 (download failed).
	 */
	private static final int STATUS_PLAYING = 2;
	private static final int STATUS_PAUSED = 3;
	private static final int STATUS_STOPPED = 4;
	private static final int STATUS_COMPLETED = 5;

	private static final String ACTION_STATUS_CHANGED = "com.bralaren.framework.media.statuschanged";

	private final ArrayList<AudioItem> mItems = new ArrayList<AudioItem>();
	private int mIndex = -1;
	private int mRepeatMode = REPEAT_NONE;
	private boolean mSendBroadcast = false;
	private MediaPlayer mPlayer;
	private boolean mPreparing = false;
	private boolean mPrepared = false;
	private ServiceStub mBinder;

	@Override
	public void onCreate() {
		super.onCreate();
		mBinder = new ServiceStub();
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(mBinder);
		mPlayer.setOnCompletionListener(mBinder);
		mPlayer.setOnErrorListener(mBinder);
		// AudioPlayer's download-then-play goes through the download service
		RBDFactory.get().bindService();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		synchronized (mBinder) {
			mBinder.stopPlayer();
			mPlayer.release();
		}
		super.onDestroy();
	}

	private void report(AudioItem audio, int status) {
		if (audio == null) {
			return;
		}
		audio.setStatus(status);
		if (audio.callback != null) {
			try {
				audio.callback.onStatusChanged(audio);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (mSendBroadcast) {
			Intent intent = new Intent(ACTION_STATUS_CHANGED);
			intent.setPackage(getPackageName());
			intent.putExtra("token", audio.getToken());
			intent.putExtra("status", status);
			sendBroadcast(intent);
		}
	}

	private class ServiceStub extends IMediaPlaybackService.Stub implements MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

		private AudioItem current() {
			return mIndex >= 0 && mIndex < mItems.size() ? mItems.get(mIndex) : null;
		}

		/**
		 * Resets the player; the current item is reported stopped if it was loading or loaded.
		 */
		void stopPlayer() {
			if (mPreparing || mPrepared) {
				mPlayer.reset();
				mPreparing = false;
				mPrepared = false;
				report(current(), STATUS_STOPPED);
			}
		}

		private void playIndex(int index) {
			if (index < 0 || index >= mItems.size()) {
				return;
			}
			stopPlayer();
			mIndex = index;
			try {
				mPlayer.reset();
				mPlayer.setDataSource(current().getPath());
				mPreparing = true;
				mPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				mPlayer.reset();
				mPreparing = false;
				report(current(), STATUS_STOPPED);
			}
		}

		private int indexOf(AudioItem audio) {
			for (int i = 0; audio != null && i < mItems.size(); i++) {
				if (audio.getToken() != null && audio.getToken().equals(mItems.get(i).getToken())) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public synchronized void onPrepared(MediaPlayer mp) {
			if (mPreparing) {
				mPreparing = false;
				mPrepared = true;
				mp.start();
				report(current(), STATUS_PLAYING);
			}
		}

		@Override
		public synchronized void onCompletion(MediaPlayer mp) {
			mPrepared = false;
			report(current(), STATUS_COMPLETED);
			if (mRepeatMode == REPEAT_CURRENT) {
				playIndex(mIndex);
			} else if (mIndex + 1 < mItems.size()) {
				playIndex(mIndex + 1);
			} else if (mRepeatMode == REPEAT_ALL) {
				playIndex(0);
			}
		}

		@Override
		public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
			// handled here, so onCompletion is not called
			stopPlayer();
			return true;
		}

		@Override
		public synchronized boolean isPlaying() {
			return mPrepared && mPlayer.isPlaying();
		}

		@Override
		public synchronized void setRepeatMode(int mode) {
			mRepeatMode = mode;
		}

		@Override
		public synchronized int getRepeatMode() {
			return mRepeatMode;
		}

		@Override
		public synchronized void setSendBroadcast(boolean send) {
			mSendBroadcast = send;
		}

		@Override
		public synchronized boolean getSendBroadcast() {
			return mSendBroadcast;
		}

		/**
		 * Plays the item; one with the same token already in the list is replaced, otherwise it is
		 * appended.
		 */
		@Override
		public synchronized void openAndPlay(AudioItem audio) {
			if (audio == null) {
				return;
			}
			int index = indexOf(audio);
			if (index < 0) {
				mItems.add(audio);
				index = mItems.size() - 1;
			} else {
				if (index == mIndex) {
					stopPlayer();
				}
				mItems.set(index, audio);
			}
			playIndex(index);
		}

		@Override
		public synchronized void open(AudioItem[] audios, int position) {
			stopPlayer();
			mItems.clear();
			mIndex = -1;
			add(audios, 0);
			playIndex(position);
		}

		/**
		 * Appends the items; a non-zero autoplay plays the first of them.
		 */
		@Override
		public synchronized void add(AudioItem[] audios, int autoplay) {
			if (audios == null || audios.length == 0) {
				return;
			}
			int first = mItems.size();
			for (AudioItem audio : audios) {
				if (audio != null) {
					mItems.add(audio);
				}
			}
			if (autoplay != 0) {
				playIndex(first);
			}
		}

		/**
		 * Removes the items from..to (both included) and returns how many were removed. Removing
		 * the current item stops it; the index then points at the item that took its place.
		 */
		@Override
		public synchronized int removes(int from, int to) {
			from = Math.max(from, 0);
			to = Math.min(to, mItems.size() - 1);
			if (from > to) {
				return 0;
			}
			if (mIndex >= from && mIndex <= to) {
				stopPlayer();
				mIndex = from;
			} else if (mIndex > to) {
				mIndex -= to - from + 1;
			}
			for (int i = to; i >= from; i--) {
				mItems.remove(i);
			}
			if (mIndex >= mItems.size()) {
				mIndex = mItems.size() - 1;
			}
			return to - from + 1;
		}

		@Override
		public synchronized int remove(AudioItem audio) {
			int count = 0;
			for (int i = indexOf(audio); i >= 0; i = indexOf(audio)) {
				count += removes(i, i);
			}
			return count;
		}

		@Override
		public synchronized void move(int position, int toWhere) {
			if (position < 0 || position >= mItems.size() || toWhere < 0 || toWhere >= mItems.size()) {
				return;
			}
			mItems.add(toWhere, mItems.remove(position));
			if (mIndex == position) {
				mIndex = toWhere;
			} else if (mIndex > position && mIndex <= toWhere) {
				mIndex--;
			} else if (mIndex < position && mIndex >= toWhere) {
				mIndex++;
			}
		}

		/**
		 * The array has the items' closest common class, so a caller in this process can cast it
		 * to the subclass it put in (AudioPlayer.AudioItem[]).
		 */
		@Override
		public synchronized AudioItem[] getItems() {
			Class<?> cls = mItems.isEmpty() ? AudioItem.class : mItems.get(0).getClass();
			for (AudioItem audio : mItems) {
				while (!cls.isInstance(audio)) {
					cls = cls.getSuperclass();
				}
			}
			return mItems.toArray((AudioItem[]) Array.newInstance(cls, mItems.size()));
		}

		@Override
		public synchronized AudioItem getItem() {
			return current();
		}

		@Override
		public synchronized int getIndex() {
			return mIndex;
		}

		@Override
		public synchronized void setIndex(int position) {
			playIndex(position);
		}

		@Override
		public synchronized void stop() {
			stopPlayer();
		}

		@Override
		public synchronized void pause() {
			if (mPrepared && mPlayer.isPlaying()) {
				mPlayer.pause();
				report(current(), STATUS_PAUSED);
			}
		}

		/**
		 * Resumes a paused item, or loads the current one again after a stop.
		 */
		@Override
		public synchronized void play() {
			if (mPrepared) {
				if (!mPlayer.isPlaying()) {
					mPlayer.start();
					report(current(), STATUS_PLAYING);
				}
			} else if (!mPreparing) {
				playIndex(mIndex);
			}
		}

		@Override
		public synchronized void prev() {
			if (!mItems.isEmpty()) {
				playIndex(mIndex > 0 ? mIndex - 1 : mItems.size() - 1);
			}
		}

		@Override
		public synchronized void next() {
			if (!mItems.isEmpty()) {
				playIndex(mIndex + 1 < mItems.size() ? mIndex + 1 : 0);
			}
		}

		@Override
		public synchronized long position() {
			return mPrepared ? mPlayer.getCurrentPosition() : -1;
		}

		@Override
		public synchronized long duration() {
			return mPrepared ? mPlayer.getDuration() : -1;
		}

		@Override
		public synchronized long seek(long pos) {
			if (!mPrepared) {
				return -1;
			}
			mPlayer.seekTo((int) pos);
			return pos;
		}
	}
}
