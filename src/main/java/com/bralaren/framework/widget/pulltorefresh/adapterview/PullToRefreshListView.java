/*
 * Puts a paged list inside the pull-to-refresh base and makes the header follow the list's
 * loading. A pull calls getFirstPage on the list. InternalListView's hooks post FLAG_SETREFRESH to
 * mHandler with a 1000 ms delay when a first page starts, then remove it and end any refresh when
 * loading stops. The list is made by createMListView, and the data methods delegate to it.
 */
package com.bralaren.framework.widget.pulltorefresh.adapterview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import com.bralaren.framework.widget.adapterview.MListView;
import com.bralaren.framework.widget.pulltorefresh.EmptyViewAccessor;
import com.bralaren.framework.widget.pulltorefresh.PullToRefreshAdapterViewBase;
import com.bralaren.framework.widget.pulltorefresh.PullToRefreshBase;
import com.bralaren.framework.widget.pulltorefresh.PullToRefreshHeader;

public abstract class PullToRefreshListView<T> extends
		PullToRefreshAdapterViewBase<MListView<T>> {

	protected static final int FLAG_SETREFRESH = 1;

	/**
	 * Static: every PullToRefreshListView reads the same value through getPullMode, so setting it
	 * affects existing and future instances.
	 */
	protected static int mode = 1;
	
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

	@Override
	public ContextMenu.ContextMenuInfo getContextMenuInfo() {
		// Relies on createMListView returning an InternalListView; otherwise the cast fails.
		return ((InternalListView) getRefreshableView())
				.getContextMenuInfo();
	}

	@Override
	protected MListView<T> createRefreshableView(Context context,
			AttributeSet attrs) {
		// The listener fetches the list only when a pull fires, so it can be registered before the
		// list below is created.
		setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getRefreshableView().getFirstPage();
			}
		});
		MListView<T> lv = createMListView(context, attrs);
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
	
	public boolean addData(T data) {
		return getRefreshableView().addData(data);
	}
	
	public boolean addData(int index, T data) {
		return getRefreshableView().addData(index, data);
	}
	
	public boolean removeData(T data) {
		return getRefreshableView().removeData(data);
	}
	
	public T removeData(int index) {
		return getRefreshableView().removeData(index);
	}
	
	public boolean clearData() {
		return getRefreshableView().clearData();
	}
	
	protected abstract MListView<T> createMListView(Context context, AttributeSet attrs);

	/**
	 * Inner, not nested: subclasses are created with an enclosing PullToRefreshListView whose
	 * handler and refresh state they drive.
	 */
	public abstract class InternalListView extends MListView<T> implements EmptyViewAccessor {

		public InternalListView(Context context) {
			super(context);
		}

		public InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public InternalListView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		@Override
		public void setEmptyView(View newEmptyView) {
			PullToRefreshListView.this.setEmptyView(newEmptyView);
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
		 * Overridable switch; while it returns true, every first-page load arms the header
		 * regardless of item count.
		 */
		protected boolean getAlwaysShowHeaderOnRefresh() {
			return true;
		}

		@Override
		protected void onBeginLoad(boolean isFirstPage) {
			super.onBeginLoad(isFirstPage);
			
			// Example: with the default true, a first page taking 1500 ms shows the header at 1000
			// ms, while one finishing in 300 ms has its message removed in onEndLoad first.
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
			// Called whether the refresh came from the delayed message or from a pull, so both
			// routes end in one place.
			if (isRefreshing()) {
				onRefreshComplete();
			}
		}
		
	}
}
