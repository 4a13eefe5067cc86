/*
 * Working from one row of the nearby list, the test agrees with another user's post, opens its
 * comments and marks it. It checks each effect in the row, in the started intent and in the local
 * tables of DataBaseAdapter. The row is looked up again for each step instead of being kept.
 */
package com.cyriren.app.view.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.activity.DetailActivity;
import com.cyriren.app.activity.NearByActivity;
import com.cyriren.app.activity.ZhiyinActivityTest;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.database.DataBaseAdapter;

@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {

	@Test
	public void agreeCommentAndMarkShabiFromARow() throws Exception {
		String other = Host.register("other");
		UserEntity.get().login(Host.register("me"));
		String id = Host.publish(other, "say something");
		Host.giveLocation(31.2300, 121.4730);
		// The nearby screen is built from a plain intent naming it, with no extras.
		final NearByActivity nearby = Robolectric.buildActivity(NearByActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NearByActivity.class)).setup().get();
		final View list = nearby.findViewById(R.id.lstpost);
		Host.waitFor(() -> Host.texts(list).contains("say something"));

		// agree: the count goes up in place and t_agree remembers it
		ZhiyinActivityTest.row(list, "say something", TextItem.class).findViewById(R.id.tvagree).performClick();
		// The local agree record is awaited first, then the row's count. The count reads 1 because
		// this is the post's only agree.
		Host.waitFor(() -> DataBaseAdapter.get().getTableAgree(id));
		Host.waitFor(() -> "1".equals(((TextView) ZhiyinActivityTest.row(list, "say something", TextItem.class).findViewById(R.id.tvagree)).getText().toString()));

		// comment: the detail screen with its comment bar, as the post has no comment yet
		ZhiyinActivityTest.row(list, "say something", TextItem.class).findViewById(R.id.tvcomment).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each started screen
		// is read only once.
		Intent detail = shadowOf(nearby).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The post travels whole as a Serializable extra under "postentity", and its id must be
		// the one publish returned.
		assertEquals(id, ((PostEntity) detail.getSerializableExtra("postentity")).id);
		assertTrue(detail.getBooleanExtra("showcommentbar", false));

		// mark shabi: confirmed, sent, kept in t_shabi, and the reloaded row shows the mark
		ZhiyinActivityTest.row(list, "say something", TextItem.class).findViewById(R.id.tvsb).performClick();
		// confirm is given the dialog's exact message and answers it before the row is checked.
		ZhiyinActivityTest.confirm("确定要标记为傻哔?");
		// The row's mark field must end up reading -1, and the success toast must be the latest
		// one shown.
		Host.waitFor(() -> "-1".equals(((TextView) ZhiyinActivityTest.row(list, "say something", TextItem.class).findViewById(R.id.tvsb)).getText().toString()));
		assertEquals("标记为傻哔成功", ShadowToast.getTextOfLatestToast());
		assertTrue(DataBaseAdapter.get().getTableShabi(id));
	}
}
