/*
 * Wraps a generic expandable list in the pull-to-refresh base, so that a pull asks the list for
 * its first page and the list's own load callbacks open and close the refresh header. Subclasses
 * supply the list through createMExpandableListView, and it must be an InternalExpandableListView,
 * because getContextMenuInfo casts to that type. When a first-page load begins, the inner class
 * posts a message that shows the header one second later. When the load ends, that message is
 * cancelled and the header is closed. Group and child edits are passed straight to the list.
 */
package com.bralaren.framework.widget.pulltorefresh.adapterview.widthmode;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import com.bralaren.framework.widget.adapterview.withmode.MExpandableListView;
import com.bralaren.framework.widget.pulltorefresh.EmptyViewAccessor;
import com.bralaren.framework.widget.pulltorefresh.PullToRefreshAdapterViewBase;
import com.bralaren.framework.widget.pulltorefresh.PullToRefreshBase;
import com.bralaren.framework.widget.pulltorefresh.PullToRefreshHeader;

public abstract class PullToRefreshExpandableListView<G, T> extends
		PullToRefreshAdapterViewBase<MExpandableListView<G, T>> {
	/**
	 * Message code that the handler answers by showing the header. removeMessages uses the same
	 * code to cancel a pending show.
	 */
	protected static final int FLAG_SETREFRESH = 1;

	/**
	 * Static, so a single value is shared by every instance of this class, whatever its type
	 * arguments. getPullMode returns it. The constructor's mode argument goes to the base class
	 * and is never assigned here.
	 */
	protected static int mode = 1;
	/**
	 * Created without a Looper, so it posts to the looper of the thread that builds the view. That
	 * is where the delayed FLAG_SETREFRESH message turns into setRefreshing().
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
	 * Each constructor runs the base constructor first, then allows scrolling while a refresh is
	 * shown.
	 */
	public PullToRefreshExpandableListView(Context context) {
		super(context);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshExpandableListView(Context context, int mode) {
		super(context, mode);
		setDisableScrollingWhileRefreshing(false);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDisableScrollingWhileRefreshing(false);
	}

	/**
	 * The cast throws ClassCastException if createMExpandableListView returned anything other than
	 * an InternalExpandableListView. The inner class makes View's protected method public so it
	 * can be called here.
	 */
	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		return ((InternalExpandableListView) getRefreshableView())
				.getContextMenuInfo();
	}

	@Override
	protected MExpandableListView<G, T> createRefreshableView(Context context,
			AttributeSet attrs) {
		// A pull only reloads the first page. The list's onBeginLoad and onEndLoad then decide
		// when the header shows and hides.
		setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getRefreshableView().getFirstPage(false);
			}
		});
		MExpandableListView<G, T> lv = createMExpandableListView(context, attrs);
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
	 * The editing methods from here on forward to the list and return its result unchanged.
	 */
	public boolean addGroupData(G g) {
		return getRefreshableView().addGroupData(g);
	}

	public boolean addGroupData(int groupIndex, G g) {
		return getRefreshableView().addGroupData(groupIndex, g);
	}

	public boolean removeGroupData(G g) {
		return getRefreshableView().removeGroupData(g);
	}

	public G removeGroupData(int index) {
		return getRefreshableView().removeGroupData(index);
	}

	public boolean addChildrenData(int groupIndex, T t) {
		return getRefreshableView().addChildrenData(groupIndex, t);
	}

	public boolean addChildrenData(int groupIndex, int childrenIndex, T t) {
		return getRefreshableView().addChildrenData(groupIndex, childrenIndex,
				t);
	}

	public boolean removeChildrenData(int groupIndex, T t) {
		return getRefreshableView().removeChildrenData(groupIndex, t);
	}

	public T removeChildrenData(int groupIndex, int childrenIndex) {
		return getRefreshableView().removeChildrenData(groupIndex,
				childrenIndex);
	}

	public boolean clearData() {
		return getRefreshableView().clearData();
	}

	protected abstract MExpandableListView<G, T> createMExpandableListView(
			Context context, AttributeSet attrs);

	/**
	 * An inner, non-static class, so it can reach mHandler and the refresh state of the enclosing
	 * view.
	 */
	public abstract class InternalExpandableListView extends
			MExpandableListView<G, T> implements EmptyViewAccessor {
		public InternalExpandableListView(Context context) {
			super(context);
		}

		public InternalExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public InternalExpandableListView(Context context, AttributeSet attrs,
				int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public void setEmptyView(View emptyView) {
			PullToRefreshExpandableListView.this.setEmptyView(emptyView);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}

		/**
		 * With the default true, every first-page load schedules the header. A subclass that
		 * returns false schedules it only when the adapter already has items.
		 */
		protected boolean getAlwaysShowHeaderOnRefresh() {
			return true;
		}

		@Override
		protected void onBeginLoad(boolean isFirstPage) {
			super.onBeginLoad(isFirstPage);
			// Example: a first-page load on an empty adapter schedules the header when the flag is
			// true. When the flag is false, it cancels any pending show and closes an open header.
			// Loads of later pages always take the else branch.
			if (isFirstPage
					&& (getAlwaysShowHeaderOnRefresh() || getAdapterCount() > 0)) {
				// The 1000 ms delay means that a load finishing within a second is cancelled in
				// onEndLoad before the header ever appears.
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
			// Cancelling first stops a pending message from reopening the header after the load
			// has finished.
			mHandler.removeMessages(FLAG_SETREFRESH);
			if (isRefreshing())
				onRefreshComplete();
		}
	}
}
