/*
 * Horizontally scrolling AdapterView that lays out its own children. mScrollX is the content
 * offset. Each onLayout clamps it, drops children outside the visible window, adds adapter views
 * on either side and positions the rest. Touches go to a GestureDetector that moves mScrollX or
 * starts a Scroller fling, and both only request a layout. A running fling keeps posting layouts
 * until it finishes. Adapter changes set mDataChanged, which throws away all children and scrap.
 */
package com.bralaren.framework.widget.base;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.fragment.IFragment;

import java.util.ArrayList;

/**
 * Horizontally scrolling data-context list. Only the visible items have views; views leaving the
 * screen are kept per view type and given back to the adapter as convertView.
 */
public class MHorizontalListView extends AdapterView<ListAdapter> implements IDataContext, IView {
	protected ViewProxy mProxy;
	protected Context mContext;
	protected ListAdapter mAdapter;
	/** Scroll offset of the content, in pixels from the first item's left edge. */
	protected int mScrollX;
	/**
	 * Largest allowed mScrollX. It stays MAX_VALUE until the last adapter item has been laid out,
	 * then becomes content width minus view width.
	 */
	protected int mMaxX = Integer.MAX_VALUE;
	/** Adapter position and content x of the leftmost child. */
	protected int mFirstPosition, mFirstLeft;
	/**
	 * Set by adapter changes; the next onLayout discards every child and all scrap.
	 */
	protected boolean mDataChanged;
	protected Scroller mScroller;
	protected GestureDetector mGesture;
	/**
	 * Recycled views keyed by adapter view type, each list used as a stack.
	 */
	private final SparseArray<ArrayList<View>> mScrap = new SparseArray<ArrayList<View>>();

	/**
	 * onChanged keeps the scroll offset; onInvalidated also returns to the start.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			mScrollX = 0;
			requestLayout();
		}
	};

	/**
	 * Kept in a field so onDetachedFromWindow can cancel the pending post.
	 */
	private final Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public MHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeView(context);
	}

	protected void initializeView(Context context) {
		mContext = context;
		mProxy = new ViewProxy(context, this);
		mProxy.registerView();
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch down stops any fling in progress.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, which moves the content toward
				// later items. Clamping is left to onLayout.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Velocity is negated because a leftward fling has negative velocity but must
				// increase the offset. The upper bound may still be MAX_VALUE before the end is
				// known.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Hit-tests on x only; child i shows adapter position mFirstPosition + i.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts again at offset 0 with a full rebuild.
		mScrollX = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * There is no selection; the list only scrolls.
	 */
	@Override
	public void setSelection(int position) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, and the gesture detector sees every event as well. The
		// event counts as handled if either one handles it.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged) {
			// Positions may no longer match the views, so nothing is reused.
			mDataChanged = false;
			// The in-layout variant avoids triggering another layout request from inside onLayout.
			removeAllViewsInLayout();
			mScrap.clear();
			mFirstPosition = 0;
			mFirstLeft = 0;
			mMaxX = Integer.MAX_VALUE;
		}
		if (mAdapter == null) {
			return;
		}
		// While a fling runs, the Scroller supplies the current offset.
		if (mScroller.computeScrollOffset()) {
			mScrollX = mScroller.getCurrX();
		}
		// Hitting either bound ends the fling so it stops pushing past the edge.
		if (mScrollX > mMaxX) {
			mScrollX = mMaxX;
			mScroller.forceFinished(true);
		}
		if (mScrollX < 0) {
			mScrollX = 0;
			mScroller.forceFinished(true);
		}
		int width = getWidth();
		// Drop children gone past the left edge, then fill in from the left.
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mScrollX) {
			mFirstLeft += getChildAt(0).getMeasuredWidth();
			recycleChild(0, mFirstPosition++);
		}
		// When scrolled back left, views are added at index 0 and mFirstLeft moves left by each
		// width until it reaches the offset or position 0.
		while (mFirstPosition > 0 && mFirstLeft > mScrollX) {
			mFirstPosition--;
			mFirstLeft -= obtainChild(mFirstPosition, 0).getMeasuredWidth();
		}
		// Drop children past the right edge, then fill in to the right.
		int end = mFirstLeft;
		// end becomes the right edge of the last child in content coordinates.
		for (int i = 0; i < getChildCount(); i++) {
			end += getChildAt(i).getMeasuredWidth();
		}
		while (getChildCount() > 0) {
			int last = getChildCount() - 1;
			int w = getChildAt(last).getMeasuredWidth();
			// A last child that starts before the right edge of the view is still visible and
			// stays.
			if (end - w < mScrollX + width) {
				break;
			}
			end -= w;
			recycleChild(last, mFirstPosition + last);
		}
		int count = mAdapter.getCount();
		// Appends items until the view is covered or the adapter runs out.
		while (end < mScrollX + width && mFirstPosition + getChildCount() < count) {
			end += obtainChild(mFirstPosition + getChildCount(), -1).getMeasuredWidth();
		}
		// The content width is known only once the last item is a child. Content narrower than the
		// view gives mMaxX 0.
		if (mFirstPosition + getChildCount() >= count) {
			mMaxX = Math.max(0, end - width);
		}
		// Content x is turned into view x by subtracting the offset.
		int x = mFirstLeft - mScrollX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// Re-lays out while the fling runs, and once more when mMaxX has just dropped below the
		// offset so the next pass can clamp it.
		if (!mScroller.isFinished() || mScrollX > mMaxX) {
			post(mRequestLayout);
		}
	}

	private View obtainChild(int position, int index) {
		int type = mAdapter.getItemViewType(position);
		// Negative view types are never taken from scrap, and recycleChild never stores them.
		ArrayList<View> scrap = type >= 0 ? mScrap.get(type) : null;
		View convert = scrap != null && !scrap.isEmpty() ? scrap.remove(scrap.size() - 1) : null;
		View child = mAdapter.getView(position, convert, this);
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			// Children without params get WRAP_CONTENT width and MATCH_PARENT height.
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// Index -1 appends and 0 prepends, matching the two fill loops in onLayout.
		addViewInLayout(child, index, lp, true);
		// Only a positive width is exact; WRAP_CONTENT and MATCH_PARENT are measured
		// unconstrained, so the child picks its own width.
		int wspec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// A positive height is exact. MATCH_PARENT fills the view's height, and other values are
		// capped at it.
		int hspec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(getHeight(),
						lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		child.measure(wspec, hspec);
		return child;
	}

	private void recycleChild(int index, int position) {
		View child = getChildAt(index);
		removeViewInLayout(child);
		// The type is read for the position the child showed, so the view goes back to the right
		// scrap list.
		int type = mAdapter.getItemViewType(position);
		if (type >= 0) {
			ArrayList<View> scrap = mScrap.get(type);
			if (scrap == null) {
				scrap = new ArrayList<View>();
				mScrap.put(type, scrap);
			}
			scrap.add(child);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		mProxy.unregisterView();
		// Cancels a pending fling relayout so it does not run after detach.
		removeCallbacks(mRequestLayout);
		super.onDetachedFromWindow();
	}

	@Override
	public void setBindingValue(int property, String value) {
		mProxy.setBindingValue(property, value);
	}

	@Override
	public void setDataContext(Object data) {
		mProxy.setDataContext(data);
	}

	@Override
	public Object getDataContext() {
		return mProxy.getDataContext();
	}

	@Override
	public void setFragment(IFragment fragment) {
		mProxy.setFragment(fragment);
	}

	@Override
	public IFragment getFragment() {
		return mProxy.getFragment();
	}
}
