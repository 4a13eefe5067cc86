package com.bralaren.framework.activity.slidemenu;

import com.bralaren.framework.widget.slidemenu.SlidingMenu;

/**
 * An activity whose content slides over a menu (see SlidingActivityHelper).
 */
public interface SlidingActivityBase {

	/** Sets the menu shown behind the content. */
	void setBehindContentView(int layoutResID);

	SlidingMenu getSlidingMenu();

	/** Opens the menu when it is closed and closes it when it is open. */
	void toggle();

	/** Closes the menu. */
	void showContent();
}
