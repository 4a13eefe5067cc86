package com.bralaren.framework.widget.pulltorefresh;

import android.view.View;

/**
 * Lets a refreshable view route setEmptyView to its pull-to-refresh wrapper, which calls back
 * setEmptyViewInternal to reach the view's own implementation.
 */
public interface EmptyViewAccessor {
	void setEmptyView(View emptyView);

	void setEmptyViewInternal(View emptyView);
}
