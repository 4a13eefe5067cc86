package com.bralaren.framework.activity.slidemenu;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bralaren.framework.widget.slidemenu.SlidingMenu;

/**
 * Puts a SlidingMenu around an activity's window content: the window's content root slides, and
 * the menu view lies behind it. Setting the activity's content before or after the menu both work.
 */
public class SlidingActivityHelper {

	private final Activity mActivity;
	private SlidingMenu mSlidingMenu;

	public SlidingActivityHelper(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Sets the menu view. The first call moves the window's content root into the sliding menu,
	 * so it needs the activity's window (call it from onCreate or later).
	 */
	public void setBehindContentView(View view) {
		getSlidingMenu().setMenu(view);
		if (mSlidingMenu.getParent() == null) {
			ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
			View root = decor.getChildAt(0);
			decor.removeView(root);
			// The window background is drawn under the whole decor, so the sliding content gets
			// its own copy to hide the menu.
			TypedArray a = mActivity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			Drawable background = a.getDrawable(0);
			a.recycle();
			if (root.getBackground() == null && background != null) {
				root.setBackground(background);
			}
			mSlidingMenu.setContent(root);
			decor.addView(mSlidingMenu, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(mActivity);
		}
		return mSlidingMenu;
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	public void showContent() {
		getSlidingMenu().showContent();
	}

	/**
	 * BACK closes an open menu. Returns true when the key was used.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getSlidingMenu().isMenuShowing()) {
			showContent();
			return true;
		}
		return false;
	}
}
