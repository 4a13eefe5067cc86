/*
 * Checks that the toolbar's buttons act on the web view it is given. Back is ignored while the
 * history is empty; afterwards back, forward and reload each reach the engine once. Both views
 * share one vertical layout: the web view takes the leftover height and the toolbar a fixed 100
 * pixels.
 */
package com.bralaren.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MWebViewToolBarTest {

	@Test
	public void buttonsDriveTheWebView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		MWebView web = new MWebView(activity, null);
		MWebViewToolBar toolbar = new MWebViewToolBar(activity);
		root.addView(web, new LinearLayout.LayoutParams(-1, 0, 1));
		root.addView(toolbar, new LinearLayout.LayoutParams(-1, 100));
		activity.setContentView(root);
		toolbar.setWebView(web);
		// Lets posted layout and setup work finish before the icons are read.
		ShadowLooper.idleMainLooper();
		assertNotNull(((ImageView) toolbar.findViewById(android.R.id.icon)).getDrawable());
		assertNotNull(((ImageView) toolbar.findViewById(android.R.id.icon2)).getDrawable());
		ShadowWebView shadow = shadowOf(web);

		// nothing to go back to yet
		toolbar.findViewById(android.R.id.button1).performClick();
		// With an empty history the back button must not call goBack at all.
		assertEquals(0, shadow.getGoBackInvocations());

		// two pages visited (the engine's history)
		shadow.pushEntryToHistory("http://127.0.0.1/a");
		shadow.pushEntryToHistory("http://127.0.0.1/b");
		toolbar.findViewById(android.R.id.button1).performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		// Going back from the second entry makes the first entry the current page.
		assertEquals("http://127.0.0.1/a", web.getOriginalUrl());
		toolbar.findViewById(android.R.id.icon1).performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		toolbar.findViewById(android.R.id.button3).performClick();
		assertEquals(1, shadow.getReloadInvocations());
	}
}
