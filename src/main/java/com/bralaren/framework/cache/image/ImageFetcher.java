/*
 * Singleton loader that picks an image source in processBitmap by data type and key prefix, and
 * decodes each image to at most the screen size. Http(s) keys are first downloaded into the
 * ImageCache disk file for that key through a temp file, with start and progress sent through
 * ImageWorker's main-thread posts.
 */
package com.bralaren.framework.cache.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.bralaren.framework.BaseApplication;
import com.bralaren.framework.utils.HttpUtils;
import com.bralaren.framework.utils.ImageUtils;
import com.bralaren.framework.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * The app's image loader: http(s) URLs (downloaded into the disk cache), local paths and Uris,
 * and media-store image ids (their thumbnails).
 */
public class ImageFetcher extends ImageWorker {
	private static final String TAG = "ImageFetcher";
	private static final int BUFFER_SIZE = 8 * 1024;

	private static final byte[] mLock = new byte[0];
	private static ImageFetcher mInstance = null;

	public static final ImageFetcher get() {
		synchronized (mLock) {
			if (mInstance == null) {
				// Built from the application context, so one instance serves the whole process.
				mInstance = new ImageFetcher(BaseApplication.get());
			}
			return mInstance;
		}
	}

	private ImageFetcher(Context context) {
		super(context);
	}

	@Override
	protected Bitmap processBitmap(Object data, String key, boolean allowNetwork, ProcessCallback callback) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Checked before the key prefixes, so a numeric id is never read as a path.
		if (data instanceof Number) {
			return MediaStore.Images.Thumbnails.getThumbnail(mContext.getContentResolver(),
					((Number) data).longValue(), MediaStore.Images.Thumbnails.MINI_KIND, null);
		}
		if (key.startsWith("http://") || key.startsWith("https://")) {
			File file = mImageCache.getDiskFile(key);
			// An already downloaded file is reused; when it is missing and allowNetwork is false,
			// null is returned without a download.
			if (!file.isFile() && (!allowNetwork || !download(key, file, callback)))
				return null;
			return ImageUtils.file2Bitmap(mContext, file.getPath(), dm.widthPixels, dm.heightPixels);
		}
		if (key.startsWith("content://") || key.startsWith("file://"))
			return ImageUtils.compressBitmapByBound(mContext, Uri.parse(key), dm.widthPixels, dm.heightPixels);
		// Any key that is not a URL or Uri is read as a plain file path.
		return ImageUtils.file2Bitmap(mContext, key, dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Downloads url into file (through a temp file), reporting progress.
	 */
	private boolean download(String url, File file, ProcessCallback callback) {
		HttpURLConnection conn = null;
		// A partial download stays in the temp file, so the cache file exists only once complete;
		// after a successful rename the finally-block delete finds nothing.
		File temp = new File(file.getPath() + ".tmp");
		try {
			postHttpBegin(callback, url);
			conn = HttpUtils.createHttpConnection(url);
			conn.setConnectTimeout(25000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			// -1 when the server sends no length, and passed on as the total.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				long current = 0;
				int len;
				int num = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					current += len;
					if (num++ % 5 == 0)
						postHttpProcess(callback, url, current, total);
				}
				postHttpProcess(callback, url, current, total);
			} finally {
				out.close();
				in.close();
			}
			return temp.renameTo(file);
		} catch (Exception e) {
			LogUtils.error(TAG, "download " + url + " failed: " + e.getMessage());
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
			temp.delete();
		}
	}
}
