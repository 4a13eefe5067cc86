package com.bralaren.framework.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view that keeps web navigation inside itself, hands downloads and other URL schemes to the
 * system, and lets pages pick files through the hosting Activity.
 */
public class MWebView extends com.bralaren.framework.widget.base.MWebView {
	protected static final int REQUEST_FILE_CHOOSER = 0x5746;

	/** Callback of the open file chooser; no initializer, it is set after construction. */
	protected ValueCallback<Uri[]> mUploadMessage;

	public MWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initializeView(Context context) {
		super.initializeView(context);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				if (!(getContext() instanceof Activity)) {
					return false;
				}
				// A chooser still open gets cancelled before the new one starts.
				if (mUploadMessage != null) {
					mUploadMessage.onReceiveValue(null);
				}
				mUploadMessage = filePathCallback;
				try {
					((Activity) getContext()).startActivityForResult(fileChooserParams.createIntent(), REQUEST_FILE_CHOOSER);
				} catch (ActivityNotFoundException e) {
					mUploadMessage = null;
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Hands the file picked for the page back to it. Other request codes are ignored.
	 */
	public void handlerActivityResultForFileChooser(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_FILE_CHOOSER && mUploadMessage != null) {
			mUploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
			mUploadMessage = null;
		}
	}

	/**
	 * Opens a download URL with the system (ACTION_VIEW).
	 */
	public static class MDownloadListener implements DownloadListener {
		protected Activity mActivity;

		public MDownloadListener(MWebView webview, Activity activity) {
			mActivity = activity;
		}

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			try {
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads http(s), file and about URLs in the view; other schemes (tel:, mailto:, market: ...)
	 * go to the system.
	 */
	public static class MWebViewClient extends WebViewClient {
		protected Activity mActivity;

		public MWebViewClient(MWebView webview, Activity activity) {
			mActivity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String scheme = Uri.parse(url).getScheme();
			if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
					|| scheme.equalsIgnoreCase("file") || scheme.equalsIgnoreCase("about")) {
				return false;
			}
			try {
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}
	}
}
