package com.bralaren.framework.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.bralaren.framework.utils.StringUtils;

import java.io.File;

/**
 * Memory cache (an eighth of the heap) and disk folder of the image loader.
 */
public class ImageCache {

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskFolder;

	ImageCache(Context context) {
		int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mMemoryCache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		File dir = context.getExternalCacheDir();
		mDiskFolder = new File(dir != null ? dir : context.getCacheDir(), "images");
	}

	/**
	 * File name of a key in a disk cache: the MD5 hex of the key.
	 */
	public static String hashKeyForDisk(String key) {
		return StringUtils.MD5(key);
	}

	Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	void addBitmapToMemCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null)
			mMemoryCache.put(key, bitmap);
	}

	/** Disk file of a key (may not exist yet). */
	File getDiskFile(String key) {
		if (!mDiskFolder.exists())
			mDiskFolder.mkdirs();
		return new File(mDiskFolder, hashKeyForDisk(key));
	}
}
