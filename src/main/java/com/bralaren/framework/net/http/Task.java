/*
 * Runs one HTTP request for an Entity on the shared engine pool and delivers its outcome on the
 * main looper. excute or executeUrgent registers the task with the entity's context and queues it;
 * the pool calls isValid and then run, which checks the url and the network before
 * excuteHttpRequest. That loop opens a connection and writes the body items from getPostBytes. On
 * a 2xx response it reads the whole body into memory, decodes it with the header charset, and
 * parses it through the listener or the entity's parser. Progress and results travel to mHandler
 * as messages, and the handler delivers only the first final result.
 */
package com.bralaren.framework.net.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralaren.framework.BaseApplication;
import com.bralaren.framework.net.ITask;
import com.bralaren.framework.net.engine.IEngineTask;
import com.bralaren.framework.net.engine.ThreadPoolExecutor;
import com.bralaren.framework.utils.HttpUtils;
import com.bralaren.framework.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * Runs one HTTP request of an Entity: sends the POST body built by the entity, reads the
 * response, lets the callback parse it on the worker thread and reports the result on the main
 * looper.
 */
class Task<TPARSED> implements IEngineTask, ITask {
	private static final String TAG = "HttpTask";
	/** Attempts in total, including the first one. */
	private static final int MAXRETRYTIME = 3;
	private static final int BUFFER_SIZE = 8 * 1024;
	private static final int BUFFER_COUNT = 5;

	protected Entity<TPARSED> mEntity;
	protected Callback<TPARSED> mListener;

	protected volatile boolean isCanceled = false;
	/** Set on the main looper once a final callback has been delivered. */
	private boolean isDone = false;

	Task(Entity<TPARSED> entity, Callback<TPARSED> listener) {
		this.mEntity = entity;
		this.mListener = listener;
	}

	@Override
	public int getPriority() {
		// Falls back to 5, the middle of the 1..10 range, when there is no entity.
		return mEntity != null ? mEntity.getPriority() : 5;
	}

	@Override
	public boolean isValid() {
		// Runs on the worker just before run, and sends a message so that a skipped task still
		// gets its cancel or invalid callback.
		if (isCanceled) {
			mHandler.sendEmptyMessage(Entity.CENCELED);
			return false;
		}
		if (mEntity != null && !mEntity.isValid()) {
			mHandler.sendEmptyMessage(Entity.INVALID);
			return false;
		}
		return true;
	}

	@Override
	public void notifyWake() {
	}

	@Override
	public void excute() {
		// Without an entity the task is neither registered nor queued, so no callback is ever
		// delivered.
		if (mEntity != null) {
			registTask();
			ThreadPoolExecutor.get().execute(this);
		}
	}

	@Override
	public void executeUrgent() {
		if (mEntity != null) {
			registTask();
			ThreadPoolExecutor.get().execute(this, true);
		}
	}

	protected void registTask() {
		if (mEntity.getContext() != null)
			mEntity.getContext().registTask(this);
	}

	protected void unregistTask() {
		if (mEntity.getContext() != null)
			mEntity.getContext().unregistTask(this);
	}

	@Override
	public void cancel() {
		// A queued task never runs, so its cancel is reported here; a running one reports it
		// itself.
		isCanceled = true;
		// The flag is set before the removal, so a worker that takes the item between the two
		// steps still sees it.
		if (ThreadPoolExecutor.get().remove(this)) {
			mHandler.sendEmptyMessage(Entity.CENCELED);
		}
	}

	@Override
	public void run() {
		try {
			// Catches a cancel that arrived after isValid passed.
			if (isCanceled) {
				mHandler.sendEmptyMessage(Entity.CENCELED);
			} else if (TextUtils.isEmpty(mEntity.getBaseUrl())) {
				mEntity.setMessage("base url is empty");
				mHandler.sendEmptyMessage(Entity.ERROR);
			} else if (!HttpUtils.isNetWorkConnected(BaseApplication.get())) {
				mEntity.setMessage("network not available");
				mHandler.sendEmptyMessage(Entity.NETINVALID);
			} else {
				excuteHttpRequest();
			}
		} catch (OutOfMemoryError e) {
			// The response is buffered whole, so a memory error is turned into an ERROR result
			// here instead of killing the worker thread.
			LogUtils.error(TAG, e);
			mEntity.setMessage("out of memory");
			mHandler.sendEmptyMessage(Entity.ERROR);
		}
	}

	private void excuteHttpRequest() {
		String errormsg = null;
		if (mListener != null)
			mListener.onBeginRequest(mEntity);
		// Each attempt opens a fresh connection. The loop ends by returning after a 2xx response
		// or a cancel, or through the break conditions below.
		for (int attempt = 1;; attempt++) {
			HttpURLConnection conn = null;
			int code = 0;
			try {
				LogUtils.info(TAG, "request url:" + mEntity.getBaseUrl());
				conn = HttpUtils.createHttpConnection(mEntity.getBaseUrl());
				conn.setConnectTimeout(25000);
				conn.setReadTimeout(30000);
				conn.setUseCaches(false);
				boolean post = mEntity.getHttpType() == HttpType.Post;
				int length = 0;
				if (post) {
					length = mEntity.getContentLength();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", getContentType());
					// Fixed-length streaming needs the exact byte count, so getContentLength must
					// match what writePostData sends.
					conn.setFixedLengthStreamingMode(length);
				} else {
					conn.setRequestMethod("GET");
				}
				if (mListener != null)
					mListener.onBeginConnection(conn);
				// This check comes after onBeginConnection and before any body bytes are sent.
				if (isCanceled) {
					mHandler.sendEmptyMessage(Entity.CENCELED);
					return;
				}
				if (post)
					writePostData(conn, length);
				// getResponseCode sends the request if it has not gone out yet and waits for the
				// status line.
				code = conn.getResponseCode();
				LogUtils.info(TAG, "response code=" + code);
				if (code >= 200 && code < 300) {
					excuteHttpResponse(conn);
					return;
				}
				// A non-2xx response keeps this message, which becomes the final error if no retry
				// follows.
				errormsg = "response code:" + code;
			} catch (Exception e) {
				errormsg = e.getClass().getSimpleName() + " : " + e.getMessage();
			} finally {
				if (conn != null)
					conn.disconnect();
			}
			// Connection failures and server errors are tried again.
			if (isCanceled || !mEntity.isRetryOnError() || attempt >= MAXRETRYTIME
					|| (code > 0 && (code < 500 || code > 505)))
				break;
			// With retry enabled, code 0 (an exception before any status) or codes 500 to 505 give
			// up to three attempts, 500 ms apart; a 404 or a 3xx stops at once.
			LogUtils.error(TAG, "retry connect, " + errormsg);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				// An interrupt ends retrying and falls through to the error report with the last
				// message.
				break;
			}
		}
		// Reached only after the loop breaks, so errormsg holds the last attempt's failure.
		if (isCanceled) {
			mHandler.sendEmptyMessage(Entity.CENCELED);
		} else {
			LogUtils.error(TAG, errormsg);
			mEntity.setMessage(errormsg);
			mHandler.sendEmptyMessage(Entity.ERROR);
		}
	}

	private String getContentType() {
		PostType type = mEntity.getPostType();
		// The boundary must match the one the entity used when it built its multipart items.
		if (type == PostType.MULTIPART)
			return "multipart/form-data; boundary=" + mEntity.getBoundary();
		if (type == PostType.BYTES)
			return "application/octet-stream";
		return "application/x-www-form-urlencoded";
	}

	/**
	 * Writes the body items queued by the entity: byte arrays as they are, a Uri as the content it
	 * points to.
	 */
	private void writePostData(HttpURLConnection conn, int total) throws Exception {
		// Items that are neither byte arrays nor Uris are skipped without error.
		ArrayList<Object> items = mEntity.getPostBytes();
		OutputStream out = conn.getOutputStream();
		try {
			int sent = 0;
			int num = 0;
			byte[] buffer = new byte[BUFFER_SIZE];
			if (items != null) {
				for (Object item : items) {
					if (item instanceof byte[]) {
						byte[] bytes = (byte[]) item;
						for (int off = 0; off < bytes.length; off += BUFFER_SIZE) {
							int len = Math.min(BUFFER_SIZE, bytes.length - off);
							out.write(bytes, off, len);
							sent += len;
							// num counts chunks across all items, so progress is posted on chunks
							// 1, 6, 11 and so on, at most about every 40 KB.
							if (num++ % BUFFER_COUNT == 0)
								postProgress(Entity.UPLOADPROGRESS, sent, total);
						}
					} else if (item instanceof Uri) {
						InputStream in = BaseApplication.get().getContentResolver()
								.openInputStream((Uri) item);
						try {
							int len;
							while ((len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
								sent += len;
								if (num++ % BUFFER_COUNT == 0)
									postProgress(Entity.UPLOADPROGRESS, sent, total);
							}
						} finally {
							in.close();
						}
					}
					// Cancel is checked only between items. The throw lands in the request loop's
					// catch, whose isCanceled break then reports CENCELED.
					if (isCanceled)
						throw new Exception("user canceled upload");
				}
			}
			out.flush();
			// This final post ensures the listener sees the full count even when the last chunk
			// fell between sampled posts.
			postProgress(Entity.UPLOADPROGRESS, sent, total);
		} finally {
			out.close();
		}
	}

	private void excuteHttpResponse(HttpURLConnection conn) throws Exception {
		if (mListener != null)
			mListener.onBeginResponse(conn);
		// Content length is -1 when the server does not send it, and is passed on unchanged as the
		// total.
		int total = conn.getContentLength();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			int num = 0;
			while ((len = in.read(buffer)) != -1) {
				data.write(buffer, 0, len);
				if (num++ % BUFFER_COUNT == 0)
					postProgress(Entity.DOWNLOADPROGRESS, data.size(), total);
				// A cancel during download returns without FINISHED; the finally block still
				// closes the stream, and the caller disconnects.
				if (isCanceled) {
					mHandler.sendEmptyMessage(Entity.CENCELED);
					return;
				}
			}
		} finally {
			in.close();
		}
		postProgress(Entity.DOWNLOADPROGRESS, data.size(), total);
		byte[] bytes = data.toByteArray();
		mEntity.setResponseData(bytes);
		// An unknown charset name throws here; the request loop catches it, and since the code is
		// 2xx, it breaks and reports ERROR.
		String result = new String(bytes, getCharset(conn.getContentType()));
		TPARSED parsed;
		// A listener's own parsing takes precedence over the entity's parser; both run on the
		// worker thread.
		if (mListener != null)
			parsed = mListener.onProcessData(mEntity, result);
		else
			parsed = mEntity.getParser() != null ? mEntity.getParser().parseData(result) : null;
		mEntity.setParsedData(parsed);
		if (mListener != null)
			mListener.onEndResponse(mEntity);
		// Sent only after the parsed data is stored, so onFinish on the main looper can read it.
		mHandler.sendEmptyMessage(Entity.FINISHED);
	}

	private static String getCharset(String contentType) {
		if (contentType != null) {
			// For example, application/json; charset="UTF-8" yields UTF-8; without a charset part
			// it falls back to utf-8.
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "utf-8";
	}

	private void postProgress(int what, int current, int total) {
		// The byte counts travel in arg1 and arg2, and the handler reads them back as current and
		// total.
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = current;
		msg.arg2 = total;
		mHandler.sendMessage(msg);
	}

	/**
	 * Delivers the results on the main looper. Only the first final result (error, finish,
	 * cancel, invalid) is delivered; it also unregisters the task from its context.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// isDone is read and written only on the main looper, so progress messages queued
			// after a final result are dropped as well.
			if (isDone)
				return;
			int code = msg.what;
			switch (code) {
				case Entity.DOWNLOADPROGRESS:
					mEntity.setEntityStatus(code);
					mEntity.setDownloadProgress(msg.arg1, msg.arg2);
					if (mListener != null)
						mListener.onDownloadProgress(mEntity);
					return;
				case Entity.UPLOADPROGRESS:
					mEntity.setEntityStatus(code);
					mEntity.setUploadProgress(msg.arg1, msg.arg2);
					if (mListener != null)
						mListener.onUploadProgress(mEntity);
					return;
			}
			// Any code other than the two progress codes counts as final, so a later duplicate
			// such as a second CENCELED is ignored.
			isDone = true;
			switch (code) {
				case Entity.ERROR:
					// Without network an error is reported as -2.
					mEntity.setEntityStatus(HttpUtils.isNetWorkConnected(BaseApplication.get())
							? Entity.ERROR : Entity.NETINVALID);
					if (mListener != null)
						mListener.onError(mEntity);
					break;
				case Entity.NETINVALID:
					mEntity.setEntityStatus(code);
					if (mListener != null)
						mListener.onError(mEntity);
					break;
				case Entity.FINISHED:
					mEntity.setEntityStatus(code);
					if (mListener != null)
						mListener.onFinish(mEntity);
					break;
				case Entity.CENCELED:
					mEntity.setEntityStatus(code);
					if (mListener != null)
						mListener.onCancel(mEntity);
					break;
				case Entity.INVALID:
					mEntity.setEntityStatus(code);
					if (mListener != null)
						mListener.onInvalid(mEntity);
					break;
			}
			// Reached once per task, which keeps registTask and unregistTask paired for every
			// queued task that delivers a result.
			unregistTask();
		}
	};
}
