package com.bralaren.framework.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.bralaren.framework.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Length of a file, 0 when it does not exist.
	 */
	public static long getFileLength(String path) {
		if (path == null)
			return 0;
		File file = new File(path);
		return file.isFile() ? file.length() : 0;
	}

	/**
	 * Length of the content a Uri points to, 0 when unknown.
	 */
	public static long getFileLength(Context context, Uri uri) {
		if (uri == null)
			return 0;
		if ("file".equals(uri.getScheme()) || uri.getScheme() == null)
			return getFileLength(uri.getPath());
		AssetFileDescriptor fd = null;
		try {
			fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
			return fd != null && fd.getLength() > 0 ? fd.getLength() : 0;
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				if (fd != null)
					fd.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads a text file stored under the app cache dir; null when it is missing.
	 */
	public static String getStringFromCachePath(String relativePath) {
		File file = new File(BaseApplication.get().getCacheDir(), relativePath);
		if (!file.isFile())
			return null;
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("utf-8");
		} catch (Exception e) {
			LogUtils.error("FileUtils", e);
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Writes a text file under the app cache dir, creating the folders.
	 */
	public static void saveString2CachePath(String content, String relativePath) {
		if (content == null)
			return;
		File file = new File(BaseApplication.get().getCacheDir(), relativePath);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content.getBytes("utf-8"));
		} catch (Exception e) {
			LogUtils.error("FileUtils", e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Deletes a folder with everything in it.
	 */
	public static void removeFolder(Context context, String path) {
		if (path != null)
			delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
