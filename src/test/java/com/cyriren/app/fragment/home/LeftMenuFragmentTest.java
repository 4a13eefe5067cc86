/*
 * Exercises the main screen's left sliding menu: which items start other screens and which only
 * close the menu. Within settings it also checks the version check, the feedback mail with and
 * without a mail app, and a streak of taps on the QR code image that switches the debug
 * preferences.
 */
package com.cyriren.app.fragment.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.Preference;
import com.cyriren.app.activity.MainActivity;
import com.cyriren.app.activity.NearByActivity;
import com.cyriren.app.activity.ShabiActivity;
import com.cyriren.app.activity.ZhiyinActivity;

@RunWith(RobolectricTestRunner.class)
public class LeftMenuFragmentTest {

	@Test
	public void chatClosesTheMenuAndTheOtherItemsOpenTheirScreens() throws Exception {
		final MainActivity main = Host.home(Host.register("me"));
		Class<?>[] screens = { NearByActivity.class, ZhiyinActivity.class, ShabiActivity.class };
		int[] items = { R.id.llnearby, R.id.llzhiyin, R.id.llsb };
		// Each round reopens the menu and taps one item. It checks the class name of the started
		// activity, then waits for the menu to close, so every item must both navigate and close
		// the menu.
		for (int i = 0; i < items.length; i++) {
			main.findViewById(R.id.imgleft).performClick();
			Host.waitFor(() -> main.getSlidingMenu().isMenuShowing());
			main.findViewById(items[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			Host.waitFor(() -> !main.getSlidingMenu().isMenuShowing());
		}
		main.findViewById(R.id.imgleft).performClick();
		// No wait follows this tap, so the menu must already read as not showing right after it.
		main.findViewById(R.id.llchat).performClick();
		assertFalse(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void settingsCheckTheVersionSendFeedbackAndTheQrCodeStreakSwitchesDebug() throws Exception {
		MainActivity main = Host.home(Host.register("me"));
		main.findViewById(R.id.imgleft).performClick();
		main.findViewById(R.id.llset).performClick();
		main.findViewById(R.id.llversion).performClick();
		Host.waitFor(() -> "您当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		main.findViewById(R.id.llfeedback).performClick();
		// Feedback starts an ACTION_SEND intent of type message/rfc822, addressed to exactly the
		// text shown in the feedback field.
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		String address = ((TextView) main.findViewById(R.id.tvfeedback_n)).getText().toString();
		assertArrayEquals(new String[] { address }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// a phone with no mail app
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.findViewById(R.id.llfeedback).performClick();
		assertEquals("没有可发送邮件的应用", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		// Nine taps: all three debug preferences read true only after taps 6, 7 and 8. So the
		// sixth tap turns debug on and the ninth turns it off.
		for (int tap = 1; tap <= 9; tap++) {
			main.findViewById(R.id.imgqrcode).performClick();
			assertEquals(tap >= 6 && tap < 9, Preference.getIsDebug() && Preference.getIsStorageLog() && Preference.getIsStorageDBLog());
		}
		// showedToast searches every toast shown so far, while the latest toast must be the off
		// message from the ninth tap.
		assertTrue(ShadowToast.showedToast("您设备的DEBUG模式已打开"));
		assertEquals("您设备的DEBUG模式已关闭", ShadowToast.getTextOfLatestToast());
	}
}
