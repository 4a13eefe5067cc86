/*
 * Base for single-object models: it keeps the task context weakly, creates its parser once on the
 * first getParser call, and offers a CallbackProxy that forwards request and response events to a
 * wrapped callback, which may be null.
 */
package com.bralaren.framework.data.model;

import android.text.TextUtils;

import com.bralaren.framework.BaseApplication;
import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * 基础数据模型
 */
public abstract class BaseModel<T> {

	private WeakReference<ITaskContext> mContext;
	private IParser<T> mParser;

	protected abstract IParser<T> createParser();
	
	protected ITaskContext getContext(){
		return mContext != null ? mContext.get() : null;
	}

	/**
	 * Created lazily on first use and then reused for every later call.
	 */
	public final IParser<T> getParser() {
		if (mParser == null) {
			mParser = createParser();
		}
		return mParser;
	}
	
	public BaseModel() {		
	}
	
	public BaseModel(ITaskContext context)
	{
		mContext = new WeakReference<ITaskContext>(context);
	}

	public static class CallbackProxy<T> extends Callback<T> {

		protected Callback<T> mCallback;

		public CallbackProxy(Callback<T> callback) {
			mCallback = callback;
		}
		

		/**
		 * Parsing always uses the base Callback behaviour; the wrapped callback's onProcessData is
		 * not consulted, unlike in the list proxy.
		 */
		public T onProcessData(Entity<T> entity, String result) {
			return super.onProcessData(entity, result);
		};
		
		@Override
		public void onFinish(Entity<T> entity) {
			if (mCallback != null)
				mCallback.onFinish(entity);
		}

		/**
		 * When debug mode is on and getDebugJson returns non-empty text, that text is parsed with
		 * the entity's parser and reported as a finish rather than an error; the base getDebugJson
		 * returns null, so the wrapped callback's onError runs unless a subclass supplies debug
		 * text.
		 */
		@Override
		public void onError(Entity<T> entity) {
			if (BaseApplication.get().getBaseConfigure().getIsDebug()) {
				String json = getDebugJson();
				if (!TextUtils.isEmpty(json)) {
					entity.setParsedData(entity.getParser().parseData(json));
					onFinish(entity);
					return;
				}
			}
			if (mCallback != null)
				mCallback.onError(entity);
		}

		@Override
		public void onCancel(Entity<T> entity) {
			if (mCallback != null)
				mCallback.onCancel(entity);
		}

		@Override
		public void onInvalid(Entity<T> entity) {
			if (mCallback != null)
				mCallback.onInvalid(entity);
		}

		@Override
		public void onBeginResponse(HttpURLConnection connection) {
			if (mCallback != null)
				mCallback.onBeginResponse(connection);
		}

		@Override
		public void onEndResponse(Entity<T> entity) {
			if (mCallback != null)
				mCallback.onEndResponse(entity);
		};

		@Override
		public void onBeginRequest(Entity<T> entity) {
			if (mCallback != null)
				mCallback.onBeginRequest(entity);
		}

		@Override
		public void onBeginConnection(HttpURLConnection connection) {
			if (mCallback != null)
				mCallback.onBeginConnection(connection);
		}

		@Override
		public void onDownloadProgress(Entity<T> entity) {
			if (mCallback != null)
				mCallback.onDownloadProgress(entity);
		}

		protected String getDebugJson() {
			return null;
		}
	}
}
