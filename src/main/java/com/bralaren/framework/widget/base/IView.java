package com.bralaren.framework.widget.base;

import com.bralaren.framework.fragment.IFragment;

/**
 * A view that knows the fragment hosting it.
 */
public interface IView {
	void setFragment(IFragment fragment);

	IFragment getFragment();
}
