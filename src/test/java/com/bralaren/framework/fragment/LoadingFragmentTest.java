/*
 * Tests the loading overlays of LoadingFragmentActivity and LoadingFragment. Each subclass counts
 * its onApplyData calls. gotoError, gotoSuccessful and gotoBlank switch the visible state, and
 * shown reads the screen's texts once the loading view's animation has ended. Clicking the error
 * or blank view starts another load, while pausing and resuming does not. A further test adds a
 * fragment over the root and removes it with back.
 */
package com.bralaren.framework.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.cyriren.Host;
import com.cyriren.R;

/** The loading screen of a fragment activity and of a fragment, with the app's views. */
@RunWith(RobolectricTestRunner.class)
public class LoadingFragmentTest {

	/** A fragment showing one text. */
	public static class Text extends BaseFragment {
		@Override
		protected int getContentResId() {
			return R.layout.fragment_base;
		}

		@Override
		protected void onFindView(View view) {
			TextView text = new TextView(getActivity());
			// The text is the fragment's tag, so the root fragment reads "root" and one added as
			// "second" reads "second".
			text.setText(getTag());
			((ViewGroup) view).addView(text);
		}
	}

	public static class Screen extends com.cyriren.fragment.LoadingFragmentActivity {
		/**
		 * Counts onApplyData calls, which the tests treat as load starts.
		 */
		int loads;

		@Override
		protected BaseFragment getRootFragment() {
			return new Text();
		}

		@Override
		public void onApplyData() {
			// Counts only after the base class has done its own work for the load.
			super.onApplyData();
			loads++;
		}
	}

	public static class Part extends com.cyriren.fragment.LoadingFragment {
		int loads;

		@Override
		protected int getContentResId() {
			return R.layout.fragment_base;
		}

		@Override
		protected void onFindView(View view) {
			TextView text = new TextView(getActivity());
			text.setText("the content");
			((ViewGroup) view).addView(text);
		}

		@Override
		public void onApplyData() {
			super.onApplyData();
			loads++;
		}
	}

	static String shown(View root, View loading) throws Exception {
		// Waits until the loading view has no running animation, so the texts read reflect the
		// settled state.
		Host.waitFor(() -> loading.getAnimation() == null || loading.getAnimation().hasEnded());
		return Host.texts(root);
	}

	@Test
	public void fragmentActivityLoadsThenShowsContentErrorOrBlank() throws Exception {
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
		Screen screen = controller.get();
		View root = screen.getWindow().getDecorView();
		// setup() alone has started one load.
		assertEquals(1, screen.loads);
		assertEquals("正在加载…\n", shown(root, screen.LoadingView));
		screen.gotoError();
		screen.ErrorView.performClick();
		// Clicking the error view started a second load and brought back the loading screen.
		assertEquals(2, screen.loads);
		assertEquals("正在加载…\n", shown(root, screen.LoadingView));
		screen.gotoSuccessful();
		assertEquals("root\n", shown(root, screen.LoadingView));
		controller.pause().resume();
		// Pausing and resuming did not start another load.
		assertEquals(2, screen.loads);
		screen.gotoBlank();
		assertEquals("暂无内容\n点击屏幕刷新\n", shown(root, screen.LoadingView));
		screen.BlankView.performClick();
		// Clicking the blank view started a third load.
		assertEquals(3, screen.loads);
		// a second content view gets overlays of its own
		TextView other = new TextView(screen);
		other.setText("other content");
		screen.setContentView(other);
		assertEquals("other content\n", Host.texts(root));
	}

	@Test
	public void fragmentLoadsOnResumeThenShowsContentErrorOrBlank() throws Exception {
		Part part = new Part();
		TabFragmentTest.host(part);
		View root = part.getView();
		// Hosting the fragment started exactly one load.
		assertEquals(1, part.loads);
		assertEquals("正在加载…\n", shown(root, part.LoadingView));
		part.gotoError();
		assertTrue(shown(root, part.LoadingView).startsWith("加载失败"));
		part.ErrorView.performClick();
		assertEquals(2, part.loads);
		part.gotoSuccessful();
		assertEquals("the content\n", shown(root, part.LoadingView));
		part.gotoBlank();
		assertEquals("暂无内容\n点击屏幕刷新\n", shown(root, part.LoadingView));
		part.BlankView.performClick();
		assertEquals(3, part.loads);
		// A click on the blank view puts the fragment back into the LOADING state.
		assertEquals(LoadingFragment.LOADING, part.mStatus);
	}

	@Test
	public void anAddedFragmentCoversTheRootUntilBack() throws Exception {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		screen.gotoSuccessful();
		View root = screen.getWindow().getDecorView();
		screen.addFragment(new Text(), "second");
		// The added fragment's text replaces the root's on screen.
		assertEquals("second\n", shown(root, screen.LoadingView));
		// The same tag again only shows the fragment already there.
		screen.addFragment(new Text(), "second");
		// Runs the pending transaction before the back stack is counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Two adds with the same tag left a single back-stack entry.
		assertEquals(1, screen.getSupportFragmentManager().getBackStackEntryCount());
		screen.onBackPressed();
		assertEquals("root\n", shown(root, screen.LoadingView));
		// Back popped the added fragment and left the back stack empty.
		assertEquals(0, screen.getSupportFragmentManager().getBackStackEntryCount());
	}
}
