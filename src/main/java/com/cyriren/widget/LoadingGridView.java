/*
 * Wraps a pull-to-refresh grid in the loading layout, so that list loads drive the layout's
 * loading, blank, error and success screens. getLayoutView builds the grid and stores it in
 * mGridView. The inner InternalGridView forwards each of its hooks to the overridable methods of
 * the enclosing LoadingGridView, so a subclass customises the grid by overriding those methods.
 * onApplyData asks the grid for its first page, and the load callbacks then switch screens. The
 * loading, blank and error screens are chosen only for a first-page load while the adapter is
 * still empty.
 */
package com.cyriren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.data.model.PageType;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.widget.adapterview.withmode.MGridView;
import com.bralaren.framework.widget.layoutview.ILayoutView;
import com.cyriren.Application;
import com.cyriren.R;

import java.util.ArrayList;

public abstract class LoadingGridView<T> extends LoadingLayout {

	/**
	 * Set only by getLayoutView. onApplyData and getMode dereference it without a check, so
	 * getLayoutView must have run before they are called.
	 */
	protected PullToRefreshGridView mGridView;

	public LoadingGridView(Context context) {
		super(context);
	}

	public LoadingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View getLayoutView() {
		mGridView = new PullToRefreshGridView(getContext());
		return mGridView;
	}

	@Override
	protected int getLayoutResId() {
		return 0;
	}

	@Override
	public void onApplyData() {
		// Only starts the load; every screen change comes from InternalGridView's load callbacks.
		mGridView.getRefreshableView().getFirstPage();
	}
	
	/**
	 * 建议返回mode变量，无需也不要创建mode
	 */
	protected abstract BaseListModel<T> createMode();
	
	/**
	 * Called from InternalGridView.initializeGridView after the base setup and the scroll-bar
	 * settings, so a subclass sees both and can override them. Does nothing by default.
	 */
	protected void initializeGridView(final MGridView<T> gridview) {
	}

	/**
	 * Returns false unless overridden; the value is handed unchanged to the grid's
	 * enabledLoadNextPage.
	 */
	protected boolean enabledLoadNextPage() {
		return false;
	}
	
	/**
	 * Message toasted for a failed load that does not get the error screen; a value of 0 or less
	 * suppresses the toast.
	 */
	protected int getLoadErrResId() {
		return R.string.get_data_err;
	}
	
	/**
	 * Reads the model from the grid rather than calling createMode, so it returns whichever model
	 * the grid currently holds.
	 */
	protected BaseListModel<T> getMode() {
		return mGridView.getRefreshableView().getModel();
	}
	
	protected int getListViewType() {
		return MGridView.GRIDVIEW_TYPE_DATABINDING;
	}

	protected int getViewTypeCount() {
		return 1;
	}

	/**
	 * These per-item hooks default to 0 or null; a subclass overrides the ones that fit the list
	 * type it returns from getListViewType.
	 */
	protected int getLayoutResId(final int position, final T entity, int viewtype) {
		return 0;
	}

	protected ILayoutView<T> getLayoutView(final int position, final T entity, int viewtype) {
		return null;
	}

	protected IDataContext getDatabindingView(final int position, final T entity, int viewtype) {
		return null;
	}
	
	/**
	 * The value 1 is passed unchanged to PullToRefreshGridView.getPullMode.
	 */
	protected int getPullMode() {
		return 1;
	}
	
	protected int getLoadMoreMode() {
		return MGridView.MODE_LOADMORE_BOTTOM;
	}

	protected boolean scrollToEdgeOnGetFirstPage() {
		return true;
	}

	protected boolean scrollToEdgeOnGetCacheData() {
		return false;
	}
	
	/**
	 * Returns null, instead of throwing, when getLayoutView has not yet created the grid.
	 */
	protected ArrayList<T> getDataSource() {
		if (mGridView != null) {
			return mGridView.getRefreshableView().getDataSource();
		}
		return null;
	}

	/**
	 * A non-static inner class, so its overrides can call the enclosing LoadingGridView's hooks
	 * through LoadingGridView.this.
	 */
	public class PullToRefreshGridView extends com.bralaren.framework.widget.pulltorefresh.adapterview.widthmode.PullToRefreshGridView<T> {

		public PullToRefreshGridView(Context context) {
			super(context);
		}

		@Override
		protected int getPullMode() {
			return LoadingGridView.this.getPullMode();
		}

		@Override
		protected MGridView<T> createMGridView(Context context, AttributeSet attrs) {
			// Substitutes InternalGridView so that the grid's own hooks are routed back to
			// LoadingGridView.
			return new InternalGridView(context, attrs);
		}

		public class InternalGridView extends com.bralaren.framework.widget.pulltorefresh.adapterview.widthmode.PullToRefreshGridView<T>.InternalGridView {

			public InternalGridView(Context context, AttributeSet attrs) {
				super(context, attrs);
			}

			@Override
			protected int getLoadMoreMode() {
				return LoadingGridView.this.getLoadMoreMode();
			}

			@Override
			protected boolean enabledLoadNextPage() {
				return LoadingGridView.this.enabledLoadNextPage();
			}

			@Override
			protected int getListViewType() {
				return LoadingGridView.this.getListViewType();
			}

			@Override
			protected int getViewTypeCount() {
				return LoadingGridView.this.getViewTypeCount();
			}

			@Override
			protected int getLayoutResId(final int position, final T entity, final int viewtype) {
				return LoadingGridView.this.getLayoutResId(position, entity, viewtype);
			}

			@Override
			protected ILayoutView<T> getLayoutView(final int position, final T entity, final int viewtype) {
				return LoadingGridView.this.getLayoutView(position, entity, viewtype);
			}

			@Override
			protected IDataContext getDatabindingView(final int position, final T entity, final int viewtype) {
				return LoadingGridView.this.getDatabindingView(position, entity, viewtype);
			}

			@Override
			protected void initializeGridView() {
				// The base setup runs first, then the scroll bars are set to vertical only, and
				// the subclass hook runs last so it can change either.
				super.initializeGridView();
				setHorizontalScrollBarEnabled(false);
				setVerticalScrollBarEnabled(true);
				LoadingGridView.this.initializeGridView(this);
			}

			@Override
			protected BaseListModel<T> createMode() {
				return LoadingGridView.this.createMode();
			}

			@Override
			protected boolean scrollToEdgeOnGetCacheData() {
				return LoadingGridView.this.scrollToEdgeOnGetCacheData();
			}

			@Override
			protected boolean scrollToEdgeOnGetFirstPage() {
				return LoadingGridView.this.scrollToEdgeOnGetFirstPage();
			}

			@Override
			protected boolean getAlwaysShowHeaderOnRefresh() {
				return false;
			}

			@Override
			protected void onBeginLoad(boolean isFirstPage) {
				super.onBeginLoad(isFirstPage);
				// The loading screen appears only when the grid has nothing to show. Refreshing a
				// filled grid, or loading a later page, keeps the existing items visible.
				if (isFirstPage && getAdapterCount() < 1)
					LoadingGridView.this.gotoLoading();
			}

			@Override
			protected void onLoadSucc(Entity<ArrayList<T>> entity, ArrayList<T> datalist, PageType pagetype) {
				super.onLoadSucc(entity, datalist, pagetype);
				// Every successful load returns to the content screen, whether it was the first
				// page or a later one.
				LoadingGridView.this.gotoSuccessful();
			}

			@Override
			protected void onLoadBlank(Entity<ArrayList<T>> entity, PageType pagetype) {
				super.onLoadBlank(entity, pagetype);
				// The blank screen appears only for an empty first page on an empty grid; an empty
				// later page leaves the current items on screen.
				if (pagetype == PageType.FirstPage && getAdapterCount() < 1)
					LoadingGridView.this.gotoBlank();
			}

			@Override
			protected void onLoadError(Entity<ArrayList<T>> entity, PageType pagetype) {
				super.onLoadError(entity, pagetype);
				// When items are already shown, the failure is reported by a toast instead. The
				// toast is skipped when the entity status is NETINVALID or when the resource id is
				// 0 or less.
				if (pagetype == PageType.FirstPage && getAdapterCount() < 1) {
					LoadingGridView.this.gotoError();
				} else if (entity.getEntityStatus() != Entity.NETINVALID) {
					int resId = LoadingGridView.this.getLoadErrResId();
					if (resId > 0) {
						Toast.makeText(Application.get(), resId, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
