package com.cyriren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.data.model.PageType;
import com.bralaren.framework.net.http.Entity;
import com.bralaren.framework.widget.adapterview.withmode.MListView;
import com.bralaren.framework.widget.layoutview.ILayoutView;
import com.cyriren.Application;
import com.cyriren.R;

import java.util.ArrayList;

/**
 * Loading layout whose content is a pull-to-refresh list, the list twin of LoadingGridView.
 * Subclasses supply the model and the row views through the protected hooks, which the inner list
 * forwards to.
 */
public abstract class LoadingListView<T> extends LoadingLayout {

	protected PullToRefreshListView mListView;

	public LoadingListView(Context context) {
		super(context);
	}

	public LoadingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds mListView. Subclasses that wrap the list must still assign mListView.
	 */
	@Override
	protected View getLayoutView() {
		mListView = new PullToRefreshListView(getContext());
		return mListView;
	}

	@Override
	protected int getLayoutResId() {
		return 0;
	}

	@Override
	public void onApplyData() {
		// Cache first, then the network. A tap on the error or blank view also lands here.
		mListView.getRefreshableView().getFirstPage();
	}

	/**
	 * Reloads the first page from the network, as a pull does.
	 */
	public void refresh() {
		mListView.getRefreshableView().getFirstPage(false);
	}

	public void notifyDataSetChanged() {
		mListView.getRefreshableView().notifyDataSetChanged();
	}

	public void scrollToTop() {
		mListView.getRefreshableView().scrollToTop();
	}

	protected abstract BaseListModel<T> createMode();

	protected int getListViewType() {
		return MListView.LISTVIEW_TYPE_VIEW;
	}

	protected int getViewTypeCount() {
		return 1;
	}

	protected ILayoutView<T> getLayoutView(final int position, final T entity, int viewtype) {
		return null;
	}

	/**
	 * Called by the inner list each time a page starts loading.
	 */
	protected void onBeginLoad(boolean isFirstPage) {
	}

	/**
	 * Returns null until getLayoutView has built the list.
	 */
	protected ArrayList<T> getDataSource() {
		if (mListView != null) {
			return mListView.getRefreshableView().getDataSource();
		}
		return null;
	}

	/**
	 * Goes through the inner list, so its setDataSource override runs.
	 */
	protected void setDataSource(ArrayList<T> data) {
		mListView.getRefreshableView().setDataSource(data);
	}

	protected boolean removeData(T data) {
		return mListView.removeData(data);
	}

	public class PullToRefreshListView extends com.bralaren.framework.widget.pulltorefresh.adapterview.widthmode.PullToRefreshListView<T> {

		public PullToRefreshListView(Context context) {
			super(context);
		}

		@Override
		protected MListView<T> createMListView(Context context, AttributeSet attrs) {
			return new InternalListView(context, attrs);
		}

		public class InternalListView extends com.bralaren.framework.widget.pulltorefresh.adapterview.widthmode.PullToRefreshListView<T>.InternalListView {

			public InternalListView(Context context, AttributeSet attrs) {
				super(context, attrs);
			}

			@Override
			protected void initializeListView() {
				super.initializeListView();
				// Rows draw their own separators.
				setDividerHeight(0);
				setHorizontalScrollBarEnabled(false);
				setVerticalScrollBarEnabled(true);
			}

			@Override
			protected int getListViewType() {
				return LoadingListView.this.getListViewType();
			}

			@Override
			protected int getViewTypeCount() {
				return LoadingListView.this.getViewTypeCount();
			}

			@Override
			protected ILayoutView<T> getLayoutView(final int position, final T entity, final int viewtype) {
				return LoadingListView.this.getLayoutView(position, entity, viewtype);
			}

			@Override
			protected BaseListModel<T> createMode() {
				return LoadingListView.this.createMode();
			}

			@Override
			protected boolean getAlwaysShowHeaderOnRefresh() {
				return false;
			}

			@Override
			protected void onBeginLoad(boolean isFirstPage) {
				super.onBeginLoad(isFirstPage);
				// The full-screen loading state appears only for a first page on an empty list.
				if (isFirstPage && getAdapterCount() < 1)
					LoadingListView.this.gotoLoading();
				LoadingListView.this.onBeginLoad(isFirstPage);
			}

			@Override
			protected void onLoadSucc(Entity<ArrayList<T>> entity, ArrayList<T> datalist, PageType pagetype) {
				super.onLoadSucc(entity, datalist, pagetype);
				LoadingListView.this.gotoSuccessful();
			}

			@Override
			protected void onLoadBlank(Entity<ArrayList<T>> entity, PageType pagetype) {
				super.onLoadBlank(entity, pagetype);
				// An empty later page leaves the content in place.
				if (pagetype == PageType.FirstPage && getAdapterCount() < 1)
					LoadingListView.this.gotoBlank();
			}

			@Override
			protected void onLoadError(Entity<ArrayList<T>> entity, PageType pagetype) {
				super.onLoadError(entity, pagetype);
				// The error screen appears only when there is nothing to show. Otherwise a toast
				// appears over the content, except for status -2 (no network).
				if (pagetype == PageType.FirstPage && getAdapterCount() < 1) {
					LoadingListView.this.gotoError();
				} else if (entity.getEntityStatus() != Entity.NETINVALID) {
					Toast.makeText(Application.get(), R.string.get_data_err, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
