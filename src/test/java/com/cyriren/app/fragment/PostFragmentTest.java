package com.cyriren.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.activity.MainActivity;
import com.cyriren.app.activity.PostActivity;
import com.cyriren.app.entity.UserEntity;

@RunWith(RobolectricTestRunner.class)
public class PostFragmentTest {

	@Test
	public void blankTextIsRefusedAndAPostReachesTheTimeline() throws Exception {
		Host.backend();
		UserEntity.get().login(Host.request("reg", "imei=me").replaceAll(".*\"uid\":\"([^\"]+)\".*", "$1"));
		Host.giveLocation(31.2300, 121.4730);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("home") != null);

		main.findViewById(R.id.tvpublish).performClick();
		PostActivity post = Host.next(main, PostActivity.class);
		Host.waitFor(() -> true);
		EditText content = (EditText) post.findViewById(R.id.tvcontent);
		View send = post.findViewById(R.id.btnpost);
		assertFalse(send.isEnabled());
		content.setText(" \u3000 ");
		send.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());

		content.setText("hello from me");
		assertTrue(send.isEnabled());
		send.performClick();
		assertTrue(post.isFinishing());
		Host.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		Host.waitFor(() -> Host.texts(main.findViewById(R.id.home)).contains("hello from me"));
	}
}
