/*
 * Drives the post screen through two scenarios. In the first it is opened from the main screen's
 * publish control: whitespace-only text is refused, and real text is sent and then shows up on the
 * home view. In the second it is built from an intent carrying a camera photo and then recreated;
 * the photo is sent with the text, and its bytes are fetched back through the public list and
 * compared. Both tests lean on Host helpers to register users, supply a location and wait for
 * conditions.
 */
package com.cyriren.app.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.cyriren.AppLocation;
import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.activity.CameraActivity;
import com.cyriren.app.activity.MainActivity;
import com.cyriren.app.activity.PostActivity;
import com.cyriren.app.entity.UserEntity;

@RunWith(RobolectricTestRunner.class)
public class PostFragmentTest {

	@Test
	public void blankTextIsRefusedAndAPostReachesTheTimeline() throws Exception {
		MainActivity main = Host.home(Host.register("me"));

		main.findViewById(R.id.tvpublish).performClick();
		PostActivity post = Host.next(main, PostActivity.class);
		Host.waitFor(() -> true);
		EditText content = (EditText) post.findViewById(R.id.tvcontent);
		View send = post.findViewById(R.id.btnpost);
		// With no text typed, the send button starts disabled; typing text that is not blank
		// enables it further down.
		assertFalse(send.isEnabled());
		// The content is an ASCII space, an ideographic space (U+3000) and another space. The tap
		// must still be refused with the toast and the screen must stay open, so the full-width
		// space has to count as blank.
		content.setText(" \u3000 ");
		send.performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(post.isFinishing());

		content.setText("hello from me");
		assertTrue(send.isEnabled());
		send.performClick();
		// A successful send closes the screen at once, but the success toast and the new text on
		// the home view come later, so each is awaited on its own.
		assertTrue(post.isFinishing());
		Host.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		Host.waitFor(() -> Host.texts(main.findViewById(R.id.home)).contains("hello from me"));
	}

	@Test
	public void aPhotoFromTheCameraIsUploadedWithThePostAndServedBack() throws Exception {
		String uid = Host.register("me");
		// The screen is built straight from an intent here, so login and a location result are set
		// up by hand first, before it is created.
		UserEntity.get().login(uid);
		Host.giveLocation(31.2300, 121.4730);
		AppLocation.get().startLocation();
		Host.waitFor(() -> AppLocation.get().getLocResult());
		// A 40x30 bitmap compressed as JPEG at quality 90 gives a small real image in the camera
		// cache file. Its bytes are kept so they can be compared with what the server serves back.
		File photo = new File(CameraActivity.CachePicFolder(), CameraActivity.CAMERAFILE);
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		byte[] sent = Files.readAllBytes(photo.toPath());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostActivity.class).putExtra("postcamera", Uri.fromFile(photo));
		// turned while open: the system makes the screen and its fragment anew
		PostActivity post = Robolectric.buildActivity(PostActivity.class, intent).setup().recreate().get();
		Host.waitFor(() -> true);
		assertEquals(View.VISIBLE, post.findViewById(R.id.image).getVisibility());
		// With a photo attached, the image view shows and the graffiti button is hidden.
		assertEquals(View.GONE, post.findViewById(R.id.btngraffiti).getVisibility());
		((EditText) post.findViewById(R.id.tvcontent)).setText("a photo");
		post.findViewById(R.id.btnpost).performClick();
		Host.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the send, the whole camera cache folder is gone, not just the photo file.
		assertFalse(photo.getParentFile().exists());

		String list = Host.request("post/public/list", "uid=" + uid + "&lat=31.23&lng=121.47&page=1");
		// The greedy leading .* makes the match land on the last "image" field with a non-empty
		// value, because an empty "" does not match [^"]+. With one post published, that value is
		// its image URL.
		String image = list.replaceAll(".*\"image\":\"([^\"]+)\".*", "$1");
		// The bytes served back must equal the file's exactly, so any change to the JPEG during
		// upload fails the test.
		assertArrayEquals(sent, new URL(image).openStream().readAllBytes());
	}
}
