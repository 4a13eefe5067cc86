/*
 * Checks the list of posts the user has marked shabi. A post marked both on the backend and
 * locally is listed, while an unmarked post is not. Removing the mark from its row empties the
 * list, deletes the local row and sends the refresh_posttimeline broadcast.
 */
package com.cyriren.app.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cyriren.Application;
import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.app.view.post.TextItem;
import com.cyriren.database.DataBaseAdapter;

@RunWith(RobolectricTestRunner.class)
public class ShabiActivityTest {

	@Test
	public void listsMarkedPostsAndRemovesAMark() throws Exception {
		String other = Host.register("other");
		String me = Host.register("me");
		UserEntity.get().login(me);
		String id = Host.publish(other, "rude words");
		Host.publish(other, "kind words");
		// marked as the row action does it: on the backend and in the local t_shabi
		Host.request("post/shabi/set", "uid=" + me + "&post_uid=" + other + "&post_id=" + id);
		DataBaseAdapter.get().addTableShabi(id);
		// A one-element array, so the anonymous receiver can set the flag.
		final boolean[] timelineRefreshed = { false };
		// Registered before the screen opens, so a broadcast sent by the removal is caught.
		Application.get().registerLocalReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				timelineRefreshed[0] = true;
			}
		}, new IntentFilter("refresh_posttimeline"));

		ShabiActivity shabi = Robolectric.buildActivity(ShabiActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShabiActivity.class)).setup().get();
		final View list = shabi.findViewById(R.id.lstpost);
		Host.waitFor(() -> Host.texts(list).contains("rude words"));
		// Only marked posts are listed.
		assertFalse(Host.texts(list).contains("kind words"));

		ZhiyinActivityTest.row(list, "rude words", TextItem.class).findViewById(R.id.tvsb).performClick();
		ZhiyinActivityTest.confirm("确定要移除傻哔?");
		// The empty-list text shows once the last mark is gone.
		Host.waitFor(() -> Host.texts(list).contains("还没有标记过傻哔"));
		// The removal also deletes the post's row from the local table.
		assertFalse(DataBaseAdapter.get().getTableShabi(id));
		// Removing a mark must tell the timeline to refresh.
		assertTrue(timelineRefreshed[0]);
	}
}
