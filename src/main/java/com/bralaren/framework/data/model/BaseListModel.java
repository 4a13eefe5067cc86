/*
 * Drives paged list loading over HTTP. getFirstPage resets the page position and requests data,
 * getNextPage requests from the current position, and getPageData builds an Entity from the
 * subclass URL, the shared parser and the task context and runs it through HttpFactory. Every
 * response event passes through CallbackProxy, which forwards it to the caller's callback and, on
 * finish, advances mPageIndex or copies the parser's next cursor into mNextCursor.
 */
package com.bralaren.framework.data.model;

import android.text.TextUtils;

import com.bralaren.framework.BaseApplication;
import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITask;
import com.bralaren.framework.net.ITaskContext;
import com.bralaren.framework.net.http.Callback;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.net.http.HttpFactory;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 列表数据模型基类
 */
public abstract class BaseListModel<T> {

	/**
	 * Set by overridable calls while the object is being built, so overrides must not rely on
	 * subclass fields, which are still unset at that point.
	 */
	protected int mPageIndex = getFirstPageIndex();
	protected String mNextCursor = getFirtPageCursor();

	private IParser<ArrayList<T>> mParser;
	private WeakReference<ITaskContext> mContext;

	public BaseListModel() {
	}

	public BaseListModel(ITaskContext context) {
		mContext = new WeakReference<ITaskContext>(context);
	}

	protected int getFirstPageIndex() {
		return 0;
	}

	protected String getFirtPageCursor() {
		return "";
	}
	
	protected ITaskContext getContext(){
		return mContext != null ? mContext.get() : null;
	}

	/**
	 * Returns false, and sends no request, only when loadcache is true and getCacheData reports
	 * false, which the base version never does. The cache step gets a clone so that its CachePage
	 * type leaves the FirstPage type on the caller's callback intact.
	 */
	public boolean getFirstPage(boolean loadcache, Callback<ArrayList<T>> callback) {
		boolean result = false;
		if (!loadcache || getCacheData(callback != null ? callback.clone() : null)) {
			result = true;
			if (callback != null)
				callback.setPageType(PageType.FirstPage);
			// Only the active mode's position is reset; in index mode mPageIndex returns to 0
			// while mNextCursor keeps its last value.
			if (isCursorMode()) {
				mNextCursor = getFirtPageCursor();
			} else {
				mPageIndex = getFirstPageIndex();
			}
			getPageData(callback);
		}
		return result;
	}

	public void getNextPage(Callback<ArrayList<T>> callback) {
		if (callback != null)
			callback.setPageType(PageType.NextPage);
		getPageData(callback);
	}

	public boolean getCacheData(Callback<ArrayList<T>> callback) {
		if (callback != null)
			callback.setPageType(PageType.CachePage);
		return true;
	}

	protected void getPageData(Callback<ArrayList<T>> callback) {
		Entity<ArrayList<T>> entity = new Entity<ArrayList<T>>();
		entity.setBaseUrl(getUrl(callback));
		entity.setParser(getParser());		
		entity.setContext(getContext());
		CallbackProxy<T> proxy = getCallBackProxy(callback);
		ITask task = HttpFactory.get().createHttp(entity, proxy);
		task.excute();
	}
	
	protected CallbackProxy<T> getCallBackProxy(Callback<ArrayList<T>> callback) {
		return new CallbackProxy<T>(this, callback);
	}

	protected String getUrl(Callback<ArrayList<T>> callback) {
		return getUrl();
	}

	protected abstract IParser<ArrayList<T>> createParser();
	
	protected abstract String getUrl();
	
	protected abstract boolean isCursorMode();

	/**
	 * Made once and reused, so the parser set on each Entity is the same one whose cursor the
	 * proxy reads after the response.
	 */
	public final IParser<ArrayList<T>> getParser() {
		if (mParser == null) {
			mParser = createParser();
		}
		return mParser;
	}

	public static class CallbackProxy<T> extends Callback<ArrayList<T>> {
		protected BaseListModel<T> mModel;
		protected Callback<ArrayList<T>> mCallback;

		@Override
		public void setPageType(PageType type) {
			if (mCallback != null)
				mCallback.setPageType(type);
		}

		@Override
		public PageType getPageType() {
			return mCallback != null ? mCallback.getPageType() : PageType.FirstPage;
		}

		public CallbackProxy(BaseListModel<T> model, Callback<ArrayList<T>> callback) {
			mModel = model;
			mCallback = callback;
		}

		public ArrayList<T> onProcessData(Entity<ArrayList<T>> entity, String result) {
			if (mCallback != null) {
				return mCallback.onProcessData(entity, result);
			} else {
				return super.onProcessData(entity, result);
			}			
		};

		/**
		 * The caller's onFinish runs before the position moves, so it still sees the page just
		 * delivered; e.g. with mPageIndex 0 it sees 0, and the index is 1 afterwards.
		 */
		@Override
		public void onFinish(Entity<ArrayList<T>> entity) {
			if (mCallback != null)
				mCallback.onFinish(entity);
			if (mModel != null) {
				if (mModel.isCursorMode()) {
					mModel.mNextCursor = mModel.getParser().getNextCuror();
				} else {
					mModel.mPageIndex++;
				}
			}
		}

		/**
		 * In debug mode a non-empty getDebugJson result is parsed with the entity's parser and
		 * delivered via onFinish, which also advances the position; the base getDebugJson returns
		 * null, so otherwise the caller's onError runs.
		 */
		@Override
		public void onError(Entity<ArrayList<T>> entity) {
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
		public void onCancel(Entity<ArrayList<T>> entity) {
			if (mCallback != null)
				mCallback.onCancel(entity);
		}

		@Override
		public void onInvalid(Entity<ArrayList<T>> entity) {
			if (mCallback != null)
				mCallback.onInvalid(entity);
		}

		@Override
		public void onBeginResponse(HttpURLConnection connection) {
			if (mCallback != null)
				mCallback.onBeginResponse(connection);
		}

		@Override
		public void onEndResponse(Entity<ArrayList<T>> entity) {
			if (mCallback != null)
				mCallback.onEndResponse(entity);
		}

		@Override
		public void onBeginRequest(Entity<ArrayList<T>> entity) {
			if (mCallback != null)
				mCallback.onBeginRequest(entity);
		}

		@Override
		public void onBeginConnection(HttpURLConnection connection) {
			if (mCallback != null)
				mCallback.onBeginConnection(connection);
		}

		@Override
		public void onDownloadProgress(Entity<ArrayList<T>> entity) {
			if (mCallback != null)
				mCallback.onDownloadProgress(entity);
		}

		protected String getDebugJson() {
			return null;
		}
	}
}
