/*
 * Lays out a vertical run of equally tall adapter items so that the item matching mScrollOffset is
 * centred, rebuilding the visible children on every layout from a scrap list. Touches go to a
 * GestureDetector: drags move the offset directly, and flings drive a Scroller. mAnimator follows
 * the Scroller, snaps to the nearest item and then notifies the listeners. setSelection and
 * scrollToOffset change mSelectedPosition and mScrollOffset together and request a layout, and
 * onLayout positions children from that pair.
 */
package com.bralaren.framework.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

/**
 * Vertical gallery (wheel): the selected item sits in the middle, a drag or fling scrolls the items
 * and they snap to the nearest one. When the movement has stopped, OnEndFlingListener and the
 * OnItemSelectedListener are told.
 */
public class TosGallery extends AdapterView<SpinnerAdapter> {

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	protected SpinnerAdapter mAdapter;
	protected OnEndFlingListener mEndFlingListener;
	protected int mSelectedPosition = INVALID_POSITION;
	/**
	 * The last position passed to the OnItemSelectedListener. reportSelection calls back only when
	 * mSelectedPosition differs from it.
	 */
	protected int mReportedPosition = INVALID_POSITION;
	/** Content offset in pixels: item p is centred when mScrollOffset == p * mItemHeight. */
	protected int mScrollOffset;
	/**
	 * Starts at 1 so the divisions in scrollToOffset and onLayout cannot divide by zero before any
	 * item is measured. onLayout replaces it only with a positive height.
	 */
	protected int mItemHeight = 1;
	/** Adapter position of the first child. */
	protected int mFirstPosition;
	protected Scroller mScroller;
	protected GestureDetector mGesture;
	/**
	 * Holds children removed in onLayout, which obtainView reuses as convert views.
	 */
	private final ArrayList<View> mScrap = new ArrayList<View>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Re-clamps the current selection to the new count and resets the offset to match.
			setSelection(mSelectedPosition);
		}

		@Override
		public void onInvalidated() {
			setSelection(0);
		}
	};

	/** Runs the fling or snap animation, a step a frame, and reports the end of the movement. */
	private final Runnable mAnimator = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollToOffset(mScroller.getCurrY());
				postOnAnimation(this);
				return;
			}
			// Snap example: with item height 40 and offset 130, scrollToOffset chose position (130
			// + 20) / 40 = 3, so the view scrolls by -10 to 120 over 200 ms.
			int target = mSelectedPosition * mItemHeight;
			if (mSelectedPosition >= 0 && mScrollOffset != target) {
				mScroller.startScroll(0, mScrollOffset, 0, target - mScrollOffset, 200);
				postOnAnimation(this);
				return;
			}
			if (mEndFlingListener != null) {
				mEndFlingListener.onEndFling(TosGallery.this);
			}
			reportSelection();
		}
	};

	public TosGallery(Context context) {
		this(context, null);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TosGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				removeCallbacks(mAnimator);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous y minus the current y. Dragging the finger up
				// therefore raises the offset and moves towards later items.
				scrollToOffset(mScrollOffset + (int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated for the same reason. The fling is bounded to
				// 0..getMaxOffset, and mAnimator ends it with a snap.
				mScroller.fling(0, mScrollOffset, 0, (int) -velocityY, 0, 0, 0, getMaxOffset());
				post(mAnimator);
				return true;
			}
		});
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mEndFlingListener = listener;
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// Views made by the previous adapter are not handed to the new one as convert views.
		mScrap.clear();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		setSelection(0);
	}

	@Override
	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	@Override
	public View getSelectedView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (getPositionForView(child) == mSelectedPosition) {
				return child;
			}
		}
		return null;
	}

	@Override
	public void setSelection(int position) {
		int count = mAdapter != null ? mAdapter.getCount() : 0;
		mScroller.forceFinished(true);
		// Clamps to the adapter: with 5 items, 9 becomes 4 and -2 becomes 0. With no items, the
		// selection is INVALID_POSITION and the offset is 0.
		mSelectedPosition = count == 0 ? INVALID_POSITION : Math.max(0, Math.min(position, count - 1));
		mScrollOffset = Math.max(0, mSelectedPosition) * mItemHeight;
		requestLayout();
		reportSelection();
	}

	@Override
	public int getPositionForView(View view) {
		int index = indexOfChild(view);
		return index < 0 ? INVALID_POSITION : mFirstPosition + index;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every touch is taken from the children, so the items never receive presses or clicks.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGesture.onTouchEvent(event);
		int action = event.getActionMasked();
		// If this event started no fling, mAnimator is posted here so the wheel still snaps and
		// reports. onFling has already run, so a fling is not posted twice.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			post(mAnimator);
		}
		return true;
	}

	private int getMaxOffset() {
		int count = mAdapter != null ? mAdapter.getCount() : 0;
		// The offset that centres the last item: 5 items of height 40 give 160.
		return Math.max(0, count - 1) * mItemHeight;
	}

	private void scrollToOffset(int offset) {
		mScrollOffset = Math.max(0, Math.min(offset, getMaxOffset()));
		if (mSelectedPosition >= 0) {
			// Rounds to the nearest item. An invalid selection from an empty adapter stays
			// invalid.
			mSelectedPosition = (mScrollOffset + mItemHeight / 2) / mItemHeight;
		}
		requestLayout();
	}

	private void reportSelection() {
		if (mSelectedPosition != mReportedPosition) {
			mReportedPosition = mSelectedPosition;
			OnItemSelectedListener listener = getOnItemSelectedListener();
			if (listener != null) {
				if (mSelectedPosition >= 0) {
					// getSelectedView can return null if the selected item is not laid out yet.
					listener.onItemSelected(this, getSelectedView(), mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
				} else {
					listener.onNothingSelected(this);
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (int i = getChildCount() - 1; i >= 0; i--) {
			mScrap.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter != null ? mAdapter.getCount() : 0;
		if (count == 0) {
			return;
		}
		if (mSelectedPosition < 0 || mSelectedPosition >= count) {
			// The data changed without a notification.
			mSelectedPosition = Math.max(0, Math.min(mSelectedPosition, count - 1));
			mScrollOffset = mSelectedPosition * mItemHeight;
		}
		int width = getWidth(), height = getHeight();
		// The selected view gives the item height; all items are taken as equally high.
		View measured = obtainView(mSelectedPosition, width);
		if (measured.getMeasuredHeight() > 0 && measured.getMeasuredHeight() != mItemHeight) {
			mItemHeight = measured.getMeasuredHeight();
			mScrollOffset = mSelectedPosition * mItemHeight;
		}
		removeViewInLayout(measured);
		mScrap.add(measured);
		// Top of the centred slot. With a view height of 200, an item height of 40 and offset 120:
		// center is 80, the first position is max(0, 40 / 40 - 1) = 0, the last is 240 / 40 + 1 =
		// 7 capped at count - 1, and item 3 lands at y = 80.
		int center = height / 2 - mItemHeight / 2;
		mFirstPosition = Math.max(0, (mScrollOffset - center) / mItemHeight - 1);
		int last = Math.min(count - 1, (mScrollOffset + height - center) / mItemHeight + 1);
		for (int p = mFirstPosition; p <= last; p++) {
			View child = obtainView(p, width);
			int y = center + p * mItemHeight - mScrollOffset;
			child.layout(0, y, width, y + mItemHeight);
		}
	}

	private View obtainView(int position, int width) {
		View convert = mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
		View child = mAdapter.getView(position, convert, this);
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
		// The child is added without requesting another layout. It is measured at the full width
		// with an unspecified height, so the item picks its own height.
		addViewInLayout(child, -1, lp, true);
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return child;
	}
}
