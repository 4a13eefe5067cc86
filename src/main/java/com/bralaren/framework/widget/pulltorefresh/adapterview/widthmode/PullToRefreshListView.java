/*
 * Wraps a generic list in the pull-to-refresh base: a pull reloads the list's first page, and the
 * list's load callbacks show and hide the header. createMListView supplies the list, which must be
 * an InternalListView because getContextMenuInfo casts to that type. A first-page load schedules
 * the header through mHandler after one second. Ending the load cancels that message and closes
 * the header. The data methods forward to the list.
 */
package com.bralaren.framework.widget.pulltorefresh.adapterview.widthmode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import com.bralaren.framework.widget.adapterview.withmode.MListView;
import com.bralaren.framework.widget.pulltorefresh.EmptyViewAccessor;
import com.bralaren.framework.widget.pulltorefresh.PullToRefreshAdapterViewBase;
import com.bralaren.framework.widget.pulltorefresh.PullToRefreshBase;
import com.bralaren.framework.widget.pulltorefresh.PullToRefreshHeader;

public abstract class PullToRefreshListView<T> extends
		PullToRefreshAdapterViewBase<MListView<T>> {
	protected static final int FLAG_SETREFRESH = 1;

	/**
	 * Static and shared by all instances. getPullMode returns it regardless of the mode given to a
	 * constructor.
	 */
	protected static int mode = 1;
	/**
	 * Handles messages on the looper of the thread that created the view. FLAG_SETREFRESH there
	 * becomes setRefreshing().
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_SETREFRESH:
				setRefreshing();
				break;
			}
		}
	};

	/**
	 * Each constructor keeps scrolling enabled during a refresh, set after the base constructor.
	 */
	public PullToRefreshListView(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshListView(Context context, int mode) {
		super(context, mode);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
	}

	/**
	 * The cast needs the list from createMListView to be an InternalListView; any other type
	 * throws ClassCastException.
	 */
	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return ((InternalListView) getRefreshableView())
				.getContextMenuInfo();
	}

	@Override
	protected MListView<T> createRefreshableView(Context context,
			AttributeSet attrs) {
		// A pull reloads only the first page. InternalListView's load callbacks then control the
		// header.
		setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getRefreshableView().getFirstPage(false);
			}
		});
		MListView<T> lv = createMListView(context, attrs);
		// Gives the list the standard android.R.id.list id.
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected PullToRefreshHeader getLoadingLayout() {
		return new PullToRefreshHeader(getContext(), getPullMode());
	}

	@Override
	protected int getPullMode() {
		return mode;
	}

	/**
	 * Add, remove and clear forward to the list and return its result.
	 */
	public boolean addData(T t) {
		return getRefreshableView().addData(t);
	}

	public boolean addData(int index, T t) {
		return getRefreshableView().addData(index, t);
	}

	public boolean removeData(T t) {
		return getRefreshableView().removeData(t);
	}

	public T removeData(int index) {
		return getRefreshableView().removeData(index);
	}

	public boolean clearData() {
		return getRefreshableView().clearData();
	}

	protected abstract MListView<T> createMListView(Context context,
			AttributeSet attrs);

	public abstract class InternalListView extends MListView<T> implements
			EmptyViewAccessor {
		public InternalListView(Context context) {
			super(context);
		}

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public InternalListView(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}

		/**
		 * Redirects to the outer view's setEmptyView. setEmptyViewInternal bypasses this and
		 * reaches the list's own method.
		 */
		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		/**
		 * Widens View's protected method to public for the outer class.
		 */
		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}

		/**
		 * The default true shows the header on every first-page load. False limits it to adapters
		 * that already have items.
		 */
		protected boolean getAlwaysShowHeaderOnRefresh() {
			return true;
		}

		@Override
		protected void onBeginLoad(boolean isFirstPage) {
			super.onBeginLoad(isFirstPage);
			// For example, a load of page two, or of an empty first page when the flag is false,
			// goes to the else branch.
			if (isFirstPage
					&& (getAlwaysShowHeaderOnRefresh() || getAdapterCount() > 0)) {
				// If the load ends inside 1000 ms, onEndLoad removes this message and the header
				// is never shown.
				mHandler.sendEmptyMessageDelayed(FLAG_SETREFRESH, 1000);
			} else {
				mHandler.removeMessages(FLAG_SETREFRESH);
				if (isRefreshing())
					onRefreshComplete();
			}
		}

		@Override
		protected void onEndLoad(boolean isLastPage) {
			super.onEndLoad(isLastPage);
			// Cancelling before closing stops a still-queued message from reopening the header.
			mHandler.removeMessages(FLAG_SETREFRESH);
			if (isRefreshing())
				onRefreshComplete();
		}
	}
}
