package com.bralaren.framework.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Pull-to-refresh over an AbsListView. Pulling starts only when the first item (pull down) or the
 * last item (pull up) is fully visible. The list's own OnScrollListener is left alone: its state
 * is read directly when a pull may begin.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	/** Holds the list and its empty view. No initializer: it is set from the super constructor. */
	protected FrameLayout mRefreshableViewHolder;
	protected View mEmptyView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, int mode) {
		super(context, mode);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void addRefreshableView(Context context, T refreshableView) {
		mRefreshableViewHolder = new FrameLayout(context);
		mRefreshableViewHolder.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mRefreshableViewHolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * Puts the empty view over the list and hands it to the list (through setEmptyViewInternal
	 * when the list routes setEmptyView here).
	 */
	public void setEmptyView(View newEmptyView) {
		if (mEmptyView != null) {
			mRefreshableViewHolder.removeView(mEmptyView);
		}
		if (newEmptyView != null) {
			ViewParent parent = newEmptyView.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(newEmptyView);
			}
			mRefreshableViewHolder.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		T view = getRefreshableView();
		if (view instanceof EmptyViewAccessor) {
			((EmptyViewAccessor) view).setEmptyViewInternal(newEmptyView);
		} else {
			view.setEmptyView(newEmptyView);
		}
		mEmptyView = newEmptyView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		T view = getRefreshableView();
		if (view.getCount() == 0) {
			return true;
		}
		if (view.getFirstVisiblePosition() == 0) {
			View first = view.getChildAt(0);
			return first != null && first.getTop() >= 0;
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		T view = getRefreshableView();
		int count = view.getCount();
		if (count == 0) {
			return true;
		}
		int last = view.getLastVisiblePosition();
		if (last == count - 1) {
			View lastChild = view.getChildAt(last - view.getFirstVisiblePosition());
			return lastChild != null && lastChild.getBottom() <= view.getHeight();
		}
		return false;
	}
}
