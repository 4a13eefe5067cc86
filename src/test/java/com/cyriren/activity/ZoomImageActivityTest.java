/*
 * Checks the full-screen image pager in two ways. One test posts a picture to the backend as
 * another phone would, opens the post's detail screen and taps the image. The other opens the
 * pager directly on two images the backend doesn't have. Both wait through Host.waitFor until the
 * pager's ImageViews hold the loaded image or the error image, read through shown.
 */
package com.cyriren.activity;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bralaren.framework.widget.viewpager.ViewPager;
import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.activity.DetailActivity;
import com.cyriren.app.entity.PostEntity;
import com.cyriren.app.entity.UserEntity;

@RunWith(RobolectricTestRunner.class)
public class ZoomImageActivityTest {

	@Test
	public void tappingAPostsImageShowsTheImageFromTheBackend() throws Exception {
		// The same uid posts the picture and is logged in on the device.
		String uid = Host.register("zoom");
		UserEntity.get().login(uid);
		// A 60 × 40 JPEG, so the sizes checked at the end show that the pager received this very
		// image.
		String answer = publishWithImage(uid, jpeg(60, 40));
		PostEntity post = new PostEntity();
		// The regular expression keeps the digits after "post_id":" in the JSON answer.
		post.id = answer.replaceAll(".*\"post_id\":\"(\\d+).*", "$1");
		post.uid = uid;

		final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
				new Intent().putExtra("postentity", post)).setup().get();
		// Waits for the click listener to be set before clicking, so the click reaches it.
		Host.waitFor(() -> detail.findViewById(R.id.image).hasOnClickListeners());
		detail.findViewById(R.id.image).performClick();

		ZoomImageActivity zoom = Host.next(detail, ZoomImageActivity.class);
		final ViewGroup pager = (ViewGroup) zoom.findViewById(R.id.zoomimagelayout_viewpager);
		// Waits for the first page's ImageView to hold a bitmap; its size must then be 60 × 40.
		Host.waitFor(() -> pager.getChildCount() > 0 && shown(pager, 0) instanceof BitmapDrawable);
		assertEquals(60, ((BitmapDrawable) shown(pager, 0)).getBitmap().getWidth());
		assertEquals(40, ((BitmapDrawable) shown(pager, 0)).getBitmap().getHeight());
	}

	@Test
	public void opensAtTheGivenPageAndShowsTheErrorImageForAMissingOne() throws Exception {
		// Starts the backend and sets the proxy properties, so requests for the image addresses
		// reach it.
		Host.backend();
		// Two image addresses that this test uploaded nothing to.
		String[] urls = { "http://api.service.example/v1.1/zs/image/7.jpg", "http://api.service.example/v1.1/zs/image/8.jpg" };
		final ZoomImageActivity zoom = Robolectric.buildActivity(ZoomImageActivity.class,
				new Intent().putExtra("intent_url", urls).putExtra("intent_index", 1)).setup().get();
		final ViewPager pager = (ViewPager) zoom.findViewById(R.id.zoomimagelayout_viewpager);
		// Drawables loaded from the same resource share a ConstantState, so comparing it by
		// identity recognises the error image.
		final Drawable.ConstantState error = zoom.getDrawable(R.drawable.default_error).getConstantState();
		// Both pages must be built (two children) and both must show the error image.
		Host.waitFor(() -> pager.getChildCount() == 2 && shown(pager, 0).getConstantState() == error
				&& shown(pager, 1).getConstantState() == error);
		assertEquals(1, pager.getCurrentItem());
	}

	/**
	 * Casts the pager's child at that index to ImageView, so each page checked must be an
	 * ImageView.
	 */
	private static Drawable shown(ViewGroup pager, int child) {
		return ((ImageView) pager.getChildAt(child)).getDrawable();
	}

	/**
	 * Its pixels don't matter; only the width and height are checked.
	 */
	static byte[] jpeg(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	/** A multipart post/publish with an image, as another phone sends it; returns the JSON answer. */
	static String publishWithImage(String uid, byte[] image) throws IOException {
		// The body is built by hand in multipart/form-data form, with this boundary between the
		// parts.
		String b = "zoomboundary";
		HttpURLConnection conn = (HttpURLConnection) new URL("http://api.service.example/v1.1/zs/post/publish").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		StringBuilder head = new StringBuilder();
		String[][] fields = { { "uid", uid }, { "content", "picture" }, { "lat", "31.2304" }, { "lng", "121.4737" } };
		for (String[] f : fields) {
			// Each text field is one part: the boundary line, a Content-Disposition naming the
			// field, an empty line, the value, then CRLF.
			head.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n");
		}
		// The image part also names a file and a content type; the raw bytes follow right after
		// this header.
		head.append("--" + b + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.jpg\"\r\n"
				+ "Content-Type: image/jpeg\r\n\r\n");
		conn.getOutputStream().write(head.toString().getBytes("UTF-8"));
		conn.getOutputStream().write(image);
		// The closing boundary carries two extra dashes, which marks the end of the body.
		conn.getOutputStream().write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		// Reading the input stream sends the request and returns the answer text.
		return new String(conn.getInputStream().readAllBytes(), "UTF-8");
	}
}
