/*
 * Checks the post detail screen with its comment bar open. The screen refreshes the post's agree
 * count to 1, lists another user's comment, and sends a new comment that the backend then lists.
 * It lets the author remove a comment, which then shows a removed notice and hides its delete
 * button, and it opens the author's profile. A second test drives the map helper's address lookup
 * directly and checks that a failed lookup gives the caller null exactly once.
 */
package com.cyriren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.baidu.mapapi.search.MKAddrInfo;
import com.cyriren.AppLocation;
import com.cyriren.AppMap;
import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.view.detail.ListItem;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	@Test
	public void showsThePostWithCommentsTakesOneDeletesOneAndOpensTheProfile() throws Exception {
		String other = Host.register("other");
		String me = Host.register("me");
		UserEntity.get().login(me);
		final PostEntity post = new PostEntity();
		post.id = Host.publish(me, "my own post");
		// The author is the signed-in user, so the delete buttons on comments are shown.
		post.uid = me;
		post.content = "my own post";
		// The agree is made after the PostEntity is built, so the 1 on the screen must come from a
		// refresh against the backend.
		Host.request("post/agree/set", "uid=" + other + "&post_id=" + post.id + "&post_uid=" + me);
		Host.request("post/comments/publish", "uid=" + other + "&post_id=" + post.id + "&post_uid=" + me + "&content=rude+reply&lat=31.23&lng=121.47&city=");
		Host.giveLocation(31.2300, 121.4730);
		AppLocation.get().startLocation();
		// The location is resolved before the screen is built, so the screen starts with a fix.
		Host.waitFor(() -> AppLocation.get().getLocResult());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class);
		intent.putExtra("postentity", post);
		// This extra opens the screen with the comment bar, whose input must hold the focus.
		intent.putExtra("showcommentbar", true);
		final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		final View list = detail.findViewById(R.id.lstcomment);
		// the post as the list had it, brought up to date (an agree since) with its comments
		Host.waitFor(() -> Host.texts(list).contains("rude reply")
				&& "1".equals(((TextView) list.findViewById(R.id.tvagree)).getText().toString()));
		assertTrue(Host.texts(list).contains("my own post"));

		// the comment bar has the focus; a comment is sent and the input emptied
		final EditText input = (EditText) detail.findViewById(R.id.uvcommentbar).findViewById(R.id.tvcontent);
		assertTrue(input.hasFocus());
		input.setText("thanks all");
		detail.findViewById(R.id.btnpost).performClick();
		// An emptied and re-enabled input marks that the send has finished.
		Host.waitFor(() -> input.getText().length() == 0 && input.isEnabled());
		assertEquals("发布评论成功", ShadowToast.getTextOfLatestToast());
		// Asks the backend directly, so the comment is known to be stored and not only shown.
		assertTrue(Host.request("post/comments/list", "uid=" + me + "&post_id=" + post.id + "&post_uid=" + me + "&page=1").contains("thanks all"));

		// the author deletes a comment on his post
		final View reply = ZhiyinActivityTest.row(list, "rude reply", ListItem.class);
		// The delete button on the comment's row asks for confirmation before it acts.
		reply.findViewById(R.id.imgdel).performClick();
		ZhiyinActivityTest.confirm("确定要移除评论?");
		Host.waitFor(() -> Host.texts(reply).contains("本回复已经被楼主删除"));
		// A removed comment keeps its row but loses its delete button.
		assertEquals(View.GONE, reply.findViewById(R.id.imgdel).getVisibility());

		detail.findViewById(R.id.btnprofile).performClick();
		Intent profile = shadowOf(detail).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		// The profile intent carries the post, whose uid is the author.
		assertEquals(me, ((PostEntity) profile.getSerializableExtra("postentity")).uid);
	}

	@Test
	public void aFailedAddressLookupAnswersItsCallerWithNothingAndOnlyOnce() throws Exception {
		// Starts non-null so the null check below proves the callback was called with null.
		final MKAddrInfo[] got = { new MKAddrInfo() };
		final int[] answers = { 0 };
		AppMap.get().lonlat2Poi(31.2304, 121.4737, result -> {
			got[0] = result;
			answers[0]++;
		});
		// the map SDK's answer on a network error
		AppMap.get().new MySearchListener().onGetAddrResult(null, 2);
		// The error answer reaches the caller at once, as null.
		assertNull(got[0]);
		// the stand-in's own answer to the request, queued on the main looper, then finds no callback
		ShadowLooper.idleMainLooper();
		// After the queued work runs, the count stays at one, so the caller is answered only once.
		assertEquals(1, answers[0]);
	}
}
