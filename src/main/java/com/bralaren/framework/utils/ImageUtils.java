/*
 * Decodes, scales, compresses, saves and tiles bitmaps. Decoding from a Uri or a file runs in two
 * passes: a bounds-only pass fills outWidth and outHeight, getSampleSize picks a power-of-two
 * inSampleSize from them, and a second pass decodes the reduced image. compressBitmapByBound then
 * scales the result exactly to the bound. The saving methods encode into memory and hand the bytes
 * to writeFile, which creates the folder and returns the file or null.
 */
package com.bralaren.framework.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageUtils {
	private static final String TAG = "ImageUtils";

	/**
	 * Decodes the image so that it fits into maxWidth x maxHeight (aspect kept).
	 */
	public static Bitmap compressBitmapByBound(Context context, Uri uri, float maxWidth, float maxHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The bounds-only pass returns no bitmap and only sets outWidth and outHeight;
			// decodeUri opens a fresh stream for each pass because it closes the one it used.
			decodeUri(context, uri, options);
			// Non-positive sizes mean the content could not be read as an image.
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;
			options.inSampleSize = getSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
			options.inJustDecodeBounds = false;
			Bitmap bitmap = decodeUri(context, uri, options);
			if (bitmap == null)
				return null;
			// Sampling only divides by powers of two, so this exact scale finishes the job. For
			// example, 3000x2000 into 1000x1000 samples by 2 to 1500x1000, scale = min(0.667, 1) =
			// 0.667, and the result is 1000x666.
			float scale = Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight());
			if (scale < 1) {
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
						Math.max(1, (int) (bitmap.getHeight() * scale)), true);
				// createScaledBitmap can return the same object when the size is unchanged; only a
				// distinct original is recycled, so the bitmap being returned stays usable.
				if (scaled != bitmap)
					bitmap.recycle();
				bitmap = scaled;
			}
			return bitmap;
		} catch (Exception e) {
			LogUtils.error(TAG, e);
			return null;
		}
	}

	/**
	 * Saves the bitmap as JPEG into folder/name, lowering the quality until the file is at most
	 * maxBytes. Returns the file's Uri, null on failure.
	 */
	public static Uri compressBitmapByQuanlity(Bitmap bitmap, long maxBytes, String folder, String name) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality drops by 10 from 100 and stops at 10 even if the output is still over maxBytes;
		// a maxBytes of 0, for example, always ends at quality 10.
		while (out.size() > maxBytes && quality > 10) {
			quality -= 10;
			// reset discards the previous attempt, so size measures only the latest encoding.
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		File file = writeFile(out.toByteArray(), folder, name);
		return file != null ? Uri.fromFile(file) : null;
	}

	/**
	 * Decodes a file, sampled down to about width x height; -1 means no limit. Null when missing.
	 */
	public static Bitmap file2Bitmap(Context context, String path, int width, int height) {
		if (path == null || !new File(path).isFile())
			return null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// When neither limit is positive (for example both -1), the file is decoded at full
			// size in a single pass.
			if (width > 0 || height > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = getSampleSize(options.outWidth, options.outHeight,
						width > 0 ? width : Float.MAX_VALUE, height > 0 ? height : Float.MAX_VALUE);
				options.inJustDecodeBounds = false;
			}
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			LogUtils.error(TAG, e);
			return null;
		}
	}

	/**
	 * Saves the bitmap into folder/name (PNG when it has alpha, JPEG otherwise).
	 */
	public static void saveBitma2Disk(Bitmap bitmap, String folder, String name) {
		if (bitmap == null)
			return;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG keeps transparency and ignores the quality value; opaque bitmaps are written as JPEG
		// at 90.
		if (bitmap.hasAlpha())
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		else
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		writeFile(out.toByteArray(), folder, name);
	}

	public static Bitmap decodeResource(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		// A BitmapDrawable's bitmap is returned directly instead of being drawn into a new one.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null)
			return ((BitmapDrawable) drawable).getBitmap();
		// Drawables without an intrinsic size, such as a ColorDrawable, which reports -1, are
		// rendered into a 1x1 bitmap.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Repeats the bitmap from left to right over the rect, stretched to the rect's height.
	 */
	public static void drawHRepeaterInPix(int left, int top, int right, int bottom, Bitmap bitmap, Canvas canvas) {
		if (bitmap == null || right <= left || bottom <= top)
			return;
		// The tile width keeps the bitmap's aspect at the rect's height. For example, a 20x40
		// bitmap in a 100-high rect gives step 20*100/40 = 50, and the clip cuts off the last
		// tile. The max(1) guards prevent division by zero and a zero step.
		int step = Math.max(1, bitmap.getWidth() * (bottom - top) / Math.max(1, bitmap.getHeight()));
		canvas.save();
		// save, clipRect and restore keep the partial last tile inside the rect and leave the
		// canvas clip as it was afterwards.
		canvas.clipRect(left, top, right, bottom);
		for (int x = left; x < right; x += step) {
			canvas.drawBitmap(bitmap, null, new Rect(x, top, x + step, bottom), null);
		}
		canvas.restore();
	}

	/**
	 * Repeats the bitmap from top to bottom over the rect, stretched to the rect's width.
	 */
	public static void drawVRepeaterInPix(int left, int top, int right, int bottom, Bitmap bitmap, Canvas canvas) {
		if (bitmap == null || right <= left || bottom <= top)
			return;
		// The tile height keeps the bitmap's aspect at the rect's width, with the same guards as
		// the horizontal version.
		int step = Math.max(1, bitmap.getHeight() * (right - left) / Math.max(1, bitmap.getWidth()));
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		for (int y = top; y < bottom; y += step) {
			canvas.drawBitmap(bitmap, null, new Rect(left, y, right, y + step), null);
		}
		canvas.restore();
	}

	private static int getSampleSize(int width, int height, float maxWidth, float maxHeight) {
		int sample = 1;
		// The sample doubles while halving once more still leaves a side at or above its limit.
		// For example, 3000x2000 with a 1000x1000 limit goes 1500 >= 1000 to give 2, then 750 and
		// 500 are both below, so 2 is returned.
		while (width / (sample * 2) >= maxWidth || height / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		return sample;
	}

	private static Bitmap decodeUri(Context context, Uri uri, BitmapFactory.Options options) throws Exception {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// The stream is closed in finally, so each decoding pass uses and releases its own
			// stream.
			if (in != null)
				in.close();
		}
	}

	/**
	 * An existing file of the same name is overwritten. If the folder cannot be made, the
	 * FileOutputStream exception is logged and null is returned.
	 */
	private static File writeFile(byte[] data, String folder, String name) {
		File dir = new File(folder);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			return file;
		} catch (Exception e) {
			LogUtils.error(TAG, e);
			return null;
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}
}
