/*
 * Hosts an expandable grouped list inside the pull-to-refresh base and ties the refresh header to
 * the list's own load callbacks. The list comes from createMExpandableListView and must be an
 * InternalExpandableListView. Its onBeginLoad posts a delayed message on mHandler that turns the
 * header on, and its onEndLoad cancels that message and ends any refresh. Group and child edits
 * pass straight through to the list.
 */
package com.bralaren.framework.widget.pulltorefresh.adapterview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import com.bralaren.framework.widget.adapterview.MExpandableListView;
import com.bralaren.framework.widget.pulltorefresh.EmptyViewAccessor;
import com.bralaren.framework.widget.pulltorefresh.PullToRefreshAdapterViewBase;
import com.bralaren.framework.widget.pulltorefresh.PullToRefreshBase;
import com.bralaren.framework.widget.pulltorefresh.PullToRefreshHeader;

public abstract class PullToRefreshExpandableListView<G, T> extends
		PullToRefreshAdapterViewBase<MExpandableListView<G, T>> {

	protected static final int FLAG_SETREFRESH = 1;

	/**
	 * Static, so changing it alters the pull mode, and so the header, for every instance; the
	 * constructor's mode parameter shadows it and goes only to the base class.
	 */
	protected static int mode = 1;
	
	/**
	 * Built without a Looper, so its messages run on the thread that created the view; its only
	 * action is to call setRefreshing.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FLAG_SETREFRESH:{
				setRefreshing();
				break;
			}
			default:
				break;
			}
		}
	};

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

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Throws ClassCastException unless the factory returned an InternalExpandableListView.
		return ((InternalExpandableListView) getRefreshableView())
				.getContextMenuInfo();
	}

	@Override
	protected MExpandableListView<G, T> createRefreshableView(Context context,
			AttributeSet attrs) {
		// A user pull asks the list to reload from its first page.
		setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getRefreshableView().getFirstPage();
			}
		});
		MExpandableListView<G, T> lv = createMExpandableListView(context, attrs);
		lv.setId(android.R.id.list);
		return lv;
	}

	@Override
	protected PullToRefreshHeader getLoadingLayout() {
		return new PullToRefreshHeader(getContext(),
				this.getPullMode());
	}
	
	@Override
	protected int getPullMode() {
		return mode;
	}
	
	public boolean addGroupData(G data) {
		return getRefreshableView().addGroupData(data);
	}
	
	public boolean addGroupData(int index, G data) {
		return getRefreshableView().addGroupData(index, data);
	}
	
	public boolean removeGroupData(G data) {
		return getRefreshableView().removeGroupData(data);
	}
	
	public G removeGroupData(int index) {
		return getRefreshableView().removeGroupData(index);
	}
	
	public boolean addChildrenData(int groud, T data) {
		return getRefreshableView().addChildrenData(groud, data);
	}
	
	public boolean addChildrenData(int groud, int index, T data) {
		return getRefreshableView().addChildrenData(groud, index, data);
	}
	
	public boolean removeChildrenData(int groud, T data) {
		return getRefreshableView().removeChildrenData(groud, data);
	}
	
	public T removeChildrenData(int groud, int index) {
		return getRefreshableView().removeChildrenData(groud, index);
	}
	
	public boolean clearData() {
		return getRefreshableView().clearData();
	}
	
	protected abstract MExpandableListView<G, T> createMExpandableListView(Context context, AttributeSet attrs);

	/**
	 * Non-static, so instances need an enclosing wrapper, whose mHandler and refresh state the
	 * load hooks use.
	 */
	public abstract class InternalExpandableListView extends MExpandableListView<G, T> implements EmptyViewAccessor {

		public InternalExpandableListView(Context context) {
			super(context);
		}

		public InternalExpandableListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public InternalExpandableListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public void setEmptyView(View newEmptyView) {
			PullToRefreshExpandableListView.this.setEmptyView(newEmptyView);
		}

		@Override
		public void setEmptyViewInternal(View newEmptyView) {
			super.setEmptyView(newEmptyView);
		}

		@Override
		public ContextMenu.ContextMenuInfo getContextMenuInfo() {
			return super.getContextMenuInfo();
		}
		
		/**
		 * Returning false makes a first-page load on an empty adapter skip the header, because the
		 * test below then needs getAdapterCount() > 0.
		 */
		protected boolean getAlwaysShowHeaderOnRefresh() {
			return true;
		}

		@Override
		protected void onBeginLoad(boolean isFirstPage) {
			super.onBeginLoad(isFirstPage);
			
			// The header appears only 1000 ms after a first-page load starts, so onEndLoad can
			// cancel it for quick loads: a reply in 400 ms never shows it, while one in 1500 ms
			// shows it at the 1000 ms mark.
			if (isFirstPage && (getAlwaysShowHeaderOnRefresh() || getAdapterCount() > 0)) {
				//loading状态、等待、显示refreshing
				mHandler.sendEmptyMessageDelayed(FLAG_SETREFRESH, 1000);
			} else {
				//停止动画
				mHandler.removeMessages(FLAG_SETREFRESH);
				if (isRefreshing()) {
					onRefreshComplete();
				}
			}
		}

		@Override
		protected void onEndLoad(boolean isLastPage) {
			super.onEndLoad(isLastPage);
			
			//停止动画
			mHandler.removeMessages(FLAG_SETREFRESH);
			// Also ends a refresh the user began by pulling.
			if (isRefreshing()) {
				onRefreshComplete();
			}
		}
	}
}
