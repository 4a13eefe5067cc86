/*
 * Sliding-menu host that can switch its main content to home or to location.
 */
package com.cyriren.app.activity;

import com.bralaren.framework.activity.slidemenu.SlidingActivityBase;

public interface IHome extends SlidingActivityBase {
	void goHome();
	void goLocation();
}
