/*
 * Opens another user's profile from his post. Only his posts must be listed, and the shabi button
 * appears once the relation is loaded. A remark name typed into the edit field is stored in the
 * local database under his id and then shown quoted. Confirming the shabi mark closes the screen
 * and stores relation 1 on the backend.
 */
package com.cyriren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.entity.UserEntity;
import com.cyriren.database.DataBaseAdapter;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

	@Test
	public void namesTheAuthorLocallyListsHisPostsAndMarksHimShabi() throws Exception {
		String other = Host.register("other");
		String me = Host.register("me");
		UserEntity.get().login(me);
		final PostEntity post = new PostEntity();
		post.id = Host.publish(other, "his post");
		post.uid = other;
		Host.publish(me, "my post");
		// A fix is given so that the list can load.
		Host.giveLocation(31.2300, 121.4730);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
		intent.putExtra("postentity", post);
		final ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
		final View sb = profile.findViewById(R.id.btnsb);
		final View list = profile.findViewById(R.id.lstpost);
		// the relation is asked first: the button shows once it is known
		Host.waitFor(() -> sb.getVisibility() == View.VISIBLE && Host.texts(list).contains("his post"));
		// The signed-in user's own post must not be listed.
		assertTrue(!Host.texts(list).contains("my post"));

		TextView name = (TextView) profile.findViewById(R.id.tvname);
		// With no remark name stored yet, the default text is shown.
		assertEquals("未设置备注名", name.getText().toString());
		name.performClick();
		EditText edit = (EditText) profile.findViewById(R.id.etname);
		assertTrue(edit.hasFocus());
		edit.setText("Bob");
		// leaving the field (here for the shabi button) saves the name
		sb.performClick();
		// Tapping the shabi button takes the focus from the field, and losing the focus is what
		// saves the name.
		Host.waitFor(() -> !edit.hasFocus());
		assertEquals("Bob", DataBaseAdapter.get().getTableUser(other));
		// The saved name is shown in quotes, and the edit field is hidden again.
		assertEquals("\"Bob\"", name.getText().toString());
		assertEquals(View.GONE, edit.getVisibility());

		ZhiyinActivityTest.confirm("确定要标记为傻哔?");
		Host.waitFor(() -> profile.isFinishing());
		assertEquals("标记为傻哔成功", ShadowToast.getTextOfLatestToast());
		// The backend must now hold relation 1 between the two users.
		assertTrue(Host.request("post/profile/relation", "uid=" + me + "&third_uid=" + other).contains("\"relation\":\"1\""));
	}
}
