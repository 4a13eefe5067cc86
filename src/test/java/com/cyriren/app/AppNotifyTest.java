/*
 * Checks through the main screen under Robolectric that the signed-in user's zhiyin badge starts
 * hidden and shows 1 after a poll, once another user has agreed with the signed-in user's post and
 * then posted.
 */
package com.cyriren.app;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppNotifyTest {

	@Test
	public void anotherUsersAgreeMakesAZhiyinWhosePostShowsOnTheMenuAtTheNextPoll() throws Exception {
		String me = Host.register("me");
		String other = Host.register("other");
		String post = Host.publish(me, "mine");
		MainActivity main = Host.home(me);
		final TextView badge = (TextView) main.findViewById(R.id.tvzhiyin_n);
		// The badge must be hidden before the agree, so a later VISIBLE can only come from the
		// poll.
		assertEquals(View.GONE, badge.getVisibility());

		Host.request("post/agree/set", "uid=" + other + "&post_id=" + post + "&post_uid=" + me);
		Host.publish(other, "theirs");
		// Moving the main looper five minutes ahead lets work scheduled within that span run now,
		// before the wait below.
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		Host.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		assertEquals("1", badge.getText().toString());
	}
}
