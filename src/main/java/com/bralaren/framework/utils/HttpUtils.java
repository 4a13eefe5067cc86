/*
 * Wraps java.net and ConnectivityManager: it opens an HttpURLConnection for a URL, reports whether
 * the active network is connected and of which kind, and guesses a MIME type from a file name.
 * Both network checks share getActiveNetworkInfo, which returns null for a null context or a
 * missing service, so both report no connection in those cases.
 */
package com.bralaren.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralaren.framework.net.NetType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtils {

	/**
	 * Opens a connection through java.net, so the JVM proxy settings apply.
	 */
	public static HttpURLConnection createHttpConnection(String url) throws IOException {
		// The cast holds only for http and https URLs; other schemes give a different
		// URLConnection subclass and a ClassCastException.
		return (HttpURLConnection) new URL(url).openConnection();
	}

	public static boolean isNetWorkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * Never null: NetType.None when nothing is connected.
	 */
	public static NetType getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null || !info.isConnected())
			return NetType.None;
		// Every connected network that is not Wi-Fi, Ethernet included, is reported as
		// NetType.Mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetType.Wifi : NetType.Mobile;
	}

	/**
	 * MIME type from the file extension, application/octet-stream when unknown.
	 */
	public static String getContentType(String fileName) {
		// Only the extension is looked at: "a.png" gives image/png, while a name with no known
		// extension gives null and so the octet-stream fallback.
		String type = fileName != null ? URLConnection.guessContentTypeFromName(fileName) : null;
		return type != null ? type : "application/octet-stream";
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null)
			return null;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}
}
