/*
 * Reads the device's external image store and groups images into buckets keyed by bucket id,
 * caching the result in one shared map. getBucketList and getAlbumList each start a new thread.
 * That thread rescans through scanAlbumMedia when asked to refresh or when the cache is empty,
 * then hands its list to the callback on the same thread. get() returns the single lazily created
 * instance.
 */
package com.bralaren.framework.widget.album;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.bralaren.framework.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

public class AlbumUtils {

	/**
	 * Creation and return both happen under mLock, so concurrent first calls share one instance.
	 */
	public static final AlbumUtils get() {
		synchronized (mLock) {
			if (mInstance == null)
				mInstance = new AlbumUtils();
			return mInstance;
		}
	}

	private AlbumUtils() {}

	/**
	 * Zero-length array used only as the monitor for get().
	 */
	private static final byte[] mLock = new byte[0];
	private static AlbumUtils mInstance = null;

	/**
	 * This class replaces the map whole in scanAlbumMedia and never edits it in place; volatile
	 * makes each new map visible to the worker threads that read it.
	 */
	private volatile HashMap<Long, BucketEntity> hashmapBucket;

	public interface IScanBucketCallback {
		void onScanBucketCallback(ArrayList<BucketEntity> buckets);
	}

	public interface IScanAlbumCallback {
		void onScanAlbumCallback(ArrayList<AlbumEntity> albums);
	}

	public void getBucketList(final IScanBucketCallback callback) {
		getBucketList(callback,  false);
	}
	
	public void getBucketList(final IScanBucketCallback callback, final boolean refresh) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				// Two overlapping calls can both rescan; each one swaps in a complete map, so
				// readers see one scan or the other.
				if (refresh || hashmapBucket == null || hashmapBucket.size() < 1) {
					scanAlbumMedia();
				}

				ArrayList<BucketEntity> array = new ArrayList<BucketEntity>();

				if (hashmapBucket != null) {
					Set<Entry<Long, BucketEntity>> set = hashmapBucket.entrySet();
					Iterator<Entry<Long, BucketEntity>> iterator = set.iterator();
					while (iterator.hasNext()) {
						Entry<Long, BucketEntity> entry = iterator.next();
						BucketEntity bucket = entry.getValue();
						array.add(bucket);
					}
				}

				// Uses BucketEntity's own natural ordering.
				Collections.sort(array);

				if (callback != null) {
					// Runs on the worker thread, so a callback that updates views has to post back
					// to the main thread.
					callback.onScanBucketCallback(array);
				}
			}
		});

		thread.start();
	}

	public void getAlbumList(final long bucketId, final IScanAlbumCallback callback) {
		getAlbumList(bucketId, callback, false);
	}
	
	public void getAlbumList(final long bucketId, final IScanAlbumCallback callback, final boolean refresh) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				if (refresh || hashmapBucket == null 	 || hashmapBucket.size() < 1) {
					scanAlbumMedia();
				}

				ArrayList<AlbumEntity> array = new ArrayList<AlbumEntity>();
				
				// A bucket id of 0 asks for the images of every bucket; an unknown id yields an
				// empty list.
				if (bucketId != 0) {
					BucketEntity bucket = hashmapBucket.get(bucketId);
					if (bucket != null) {
						// Returns the bucket's own cached list, not a copy, so changes the
						// callback makes to it show up in later calls until the next rescan.
						array = bucket.images;
					}
				}else{
					Set<Entry<Long, BucketEntity>> set = hashmapBucket.entrySet();
					Iterator<Entry<Long, BucketEntity>> iterator = set.iterator();
					while (iterator.hasNext()) {
						Entry<Long, BucketEntity> entry = iterator.next();
						BucketEntity bucket = entry.getValue();
						// Each bucket's images stay newest first, but buckets follow HashMap
						// iteration order, so the combined list is not ordered by date across
						// buckets.
						array.addAll(bucket.images);
					}
				}
				
 
				if (callback != null) {
					callback.onScanAlbumCallback(array);
				}
			}
		});

		thread.start();

	}

	/**
	 * Fills a fresh map and only then puts it in place of the cache, so another thread never reads
	 * a map that is still being filled. A null or empty cursor leaves the cache empty.
	 */
	protected void scanAlbumMedia() {
		HashMap<Long, BucketEntity> map = new HashMap<Long, BucketEntity>();

		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE,
				MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME		};

		ContentResolver cr = BaseApplication.get().getContentResolver();

		// Rows come newest-modified first, which sets the order of each bucket's images and which
		// image becomes its icon.
		Cursor cursor = cr.query(uri, projection, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");

		if (cursor == null || cursor.getCount() <= 0) {
			if (cursor != null) {
				cursor.close();
			}
			hashmapBucket = map;
			return;
		}

		// Column indexes are looked up once, outside the row loop.
		int pos_id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
		int pos_data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		int pos_title = cursor.getColumnIndex(MediaStore.Images.Media.TITLE);
		int pos_name = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
		int pos_size = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
		int pos_bucketid = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
		int pos_bucketname = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			long id = cursor.getLong(pos_id);
			String data = cursor.getString(pos_data);
			String title = cursor
					.getString(pos_title);
			String name = cursor.getString(pos_name);
			long size = cursor.getLong(pos_size);

			long bucketid = cursor.getLong(pos_bucketid);
			String bucketname = cursor.getString(pos_bucketname);

			BucketEntity bucket = map.get(bucketid);
			if (bucket == null) {
				bucket = new BucketEntity();
				map.put(bucketid, bucket);
				bucket.id = bucketid;
				bucket.name = bucketname;
				bucket.count = 0;
				// The first row seen for a bucket, its most recently modified image, supplies the
				// icon id.
				bucket.icon = id;
				bucket.images = new ArrayList<AlbumEntity>();
			}

			// count ends equal to the number of images added to the bucket.
			bucket.count++;

			AlbumEntity alumb = new AlbumEntity();
			alumb.id = id;
			alumb.orgin = data;
			alumb.title = title;
			alumb.name = name;
			alumb.size = size;

			bucket.images.add(alumb);

			cursor.moveToNext();
		}

		cursor.close();
		hashmapBucket = map;
	}
}
