/*
 * Checks the zhiyin screen. Agreeing with a friend's post makes the friend a zhiyin, so the
 * friend's post is listed. When the friend posts again, a notification poll shows a tip whose tap
 * reloads the list and hides the tip. Removing the zhiyin from a row removes all of the friend's
 * posts. row and confirm are shared helpers that the other screen tests also use.
 */
package com.cyriren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.AppNotify;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.view.NotifyTip;
import com.cyriren.app.view.post.TextItem;

@RunWith(RobolectricTestRunner.class)
public class ZhiyinActivityTest {

	/** The row (view of the type) that shows the text. */
	public static <T extends View> T row(View view, String text, Class<T> type) {
		// Matches only a TextView whose whole text equals the given text, so partial matches are
		// skipped.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			// Climbs from the matching text to the nearest ancestor of the asked type. Such an
			// ancestor is expected to exist.
			while (!type.isInstance(view)) {
				view = (View) view.getParent();
			}
			return type.cast(view);
		}
		// Only a ViewGroup has children to search, so the loop ends at once for any other view.
		// The search is depth-first, and the first match in child order wins.
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			T found = row(((android.view.ViewGroup) view).getChildAt(i), text, type);
			if (found != null) {
				return found;
			}
		}
		// Null when no view under this one matches.
		return null;
	}

	public static void confirm(String question) {
		// Checks the message of the latest dialog, then presses its positive button (button1).
		assertEquals(question, ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
	}

	@Test
	public void listsZhiyinPostsTellsOfNewOnesAndRemovesAZhiyin() throws Exception {
		String friend = Host.register("friend");
		String me = Host.register("me");
		UserEntity.get().login(me);
		// agreeing with a post makes its author a zhiyin
		Host.request("post/agree/set", "uid=" + me + "&post_uid=" + friend + "&post_id=" + Host.publish(friend, "first words"));

		final ZhiyinActivity zhiyin = Robolectric.buildActivity(ZhiyinActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ZhiyinActivity.class)).setup().get();
		final View list = zhiyin.findViewById(R.id.lstpost);
		// The first post must be listed before the new one is published.
		Host.waitFor(() -> Host.texts(list).contains("first words"));

		// the friend posts again: the next notification poll shows the tip, whose tap reloads the list
		Host.publish(friend, "second words");
		// Starts the notification polling, whose answer puts the tip in the list.
		AppNotify.get().startNotify();
		Host.waitFor(() -> Host.texts(list).contains("您有1位新知音，轻触此处刷新查看吧"));
		// The tip view is the parent of the text.
		NotifyTip tip = (NotifyTip) list.findViewById(R.id.tvnotify).getParent();
		tip.performClick();
		Host.waitFor(() -> Host.texts(list).contains("second words"));
		assertEquals(View.GONE, tip.getVisibility());

		// The row's tvsb button asks to remove the author as a zhiyin.
		row(list, "second words", TextItem.class).findViewById(R.id.tvsb).performClick();
		confirm("确定要移除知音?");
		Host.waitFor(() -> Host.texts(list).contains("还没有知音"));
		assertEquals("移除知音成功", ShadowToast.getTextOfLatestToast());
		// The friend's earlier post is gone as well, because its author is no longer a zhiyin.
		assertFalse(Host.texts(list).contains("first words"));
	}
}
