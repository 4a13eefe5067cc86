package com.bralaren.framework.widget.slidemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu behind the content. The content (above) slides right to show the menu on the left,
 * leaving behindOffset pixels of the content visible. It can be dragged from the left margin of
 * the content and, when the menu is open, from the content itself; a tap on the open content
 * closes the menu.
 */
public class SlidingMenu extends FrameLayout {

	/** The menu is on the left; the only mode. */
	public static final int LEFT = 0;
	/** A drag on the closed content starts only within a margin from its left edge. */
	public static final int TOUCHMODE_MARGIN = 0;

	private static final int MARGIN_DIP = 48;
	private static final int SLIDE_DURATION = 250;
	/** Darkness of the behind view when it is almost covered (fade enabled). */
	private static final float BEHIND_FADE_DEGREE = 0.33f;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private final int mMargin;

	private int mBehindOffset;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mFadeEnabled = true;
	private boolean mAboveFadeEnabled;
	private float mAboveFadeDegree;
	private boolean mSlidingEnabled = true;
	private boolean mMenuShowing;

	private float mDownX;
	private float mDownY;
	private float mStartOffset;
	private boolean mCanDrag;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mBehind.setVisibility(View.INVISIBLE);
		mFadePaint.setColor(Color.BLACK);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMargin = (int) (MARGIN_DIP * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	/** The view that slides. */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The menu view behind the content. */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		if (mode != LEFT) {
			throw new IllegalArgumentException("only SlidingMenu.LEFT is supported");
		}
	}

	/** Width of the content that stays visible when the menu is open, in pixels. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		((LayoutParams) mBehind.getLayoutParams()).rightMargin = offset;
		mBehind.requestLayout();
		if (mMenuShowing) {
			mAbove.animate().cancel();
			mAbove.setTranslationX(getMaxOffset());
		}
	}

	/** TOUCHMODE_MARGIN, or any other value to let a drag start anywhere on the content. */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/** Darkens the menu while it is covered by the content. */
	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		invalidate();
	}

	/** Darkens the content while the menu is open. */
	public void setAboveFadeEnabled(boolean enabled) {
		mAboveFadeEnabled = enabled;
		invalidate();
	}

	/** Darkness of the content when the menu is fully open, 0 to 1. */
	public void setAboveFadeDegree(float degree) {
		mAboveFadeDegree = degree;
		invalidate();
	}

	/** Enables dragging by touch; toggle and show* work either way. */
	public void setSlidingEnabled(boolean enabled) {
		mSlidingEnabled = enabled;
		mDragging = false;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle() {
		slideTo(!mMenuShowing);
	}

	public void showContent() {
		slideTo(false);
	}

	private int getMaxOffset() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(boolean showMenu) {
		mMenuShowing = showMenu;
		mDragging = false;
		if (showMenu) {
			mBehind.setVisibility(View.VISIBLE);
		}
		mAbove.animate().cancel();
		mAbove.animate().translationX(showMenu ? getMaxOffset() : 0).setDuration(SLIDE_DURATION)
				.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						invalidate();
					}
				}).withEndAction(new Runnable() {
					@Override
					public void run() {
						if (!mMenuShowing) {
							mBehind.setVisibility(View.INVISIBLE);
						}
						invalidate();
					}
				});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mAbove.animate().cancel();
		mAbove.setTranslationX(mMenuShowing ? getMaxOffset() : 0);
		mBehind.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartOffset = mAbove.getTranslationX();
			mDragging = false;
			mCanDrag = mMenuShowing ? mDownX >= mStartOffset
					: (mTouchModeAbove != TOUCHMODE_MARGIN || mDownX <= mMargin);
			// The open content takes every touch: a tap closes the menu.
			return mMenuShowing && mCanDrag;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - mDownX);
			if (mCanDrag && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				startDrag();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled || !mCanDrag) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mDragging && Math.abs(dx) > mTouchSlop) {
				startDrag();
			}
			if (mDragging) {
				mAbove.setTranslationX(Math.max(0, Math.min(getMaxOffset(), mStartOffset + dx)));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				slideTo(mAbove.getTranslationX() > getMaxOffset() / 2f);
			} else if (mMenuShowing) {
				showContent();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				slideTo(mMenuShowing);
			}
			break;
		}
		return true;
	}

	private void startDrag() {
		mDragging = true;
		mAbove.animate().cancel();
		mBehind.setVisibility(View.VISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int max = getMaxOffset();
		if (max == 0) {
			return;
		}
		float left = mAbove.getTranslationX();
		float open = left / max;
		if (mFadeEnabled && left > 0 && open < 1) {
			mFadePaint.setAlpha((int) (255 * BEHIND_FADE_DEGREE * (1 - open)));
			canvas.drawRect(0, 0, left, getHeight(), mFadePaint);
		}
		if (mAboveFadeEnabled && left > 0) {
			mFadePaint.setAlpha((int) (255 * mAboveFadeDegree * open));
			canvas.drawRect(left, 0, left + getWidth(), getHeight(), mFadePaint);
		}
	}
}
