/*
 * Plays the camera app for CameraActivity. The test catches the capture request, writes a large
 * JPEG to the path the request gives and returns the result. It then checks that a smaller picture
 * is handed to PostActivity. A second CameraActivity finds that picture in the cache folder and
 * goes straight to the post screen; a cancelled capture only closes the screen.
 */
package com.cyriren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cyriren.Host;
import com.cyriren.app.activity.PostActivity;

/** Taking a picture for a post: camera, compression, then the post screen. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

	@Test
	public void aTakenPictureIsCompressedAndHandedToThePostScreen() throws Exception {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		// getNextStartedActivity takes the request off the shadow's queue, so later calls see only
		// activities started after it.
		Intent capture = shadowOf(camera).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera app saves a large photo where it was asked to.
		Bitmap photo = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		// EXTRA_OUTPUT carries the file URI the activity chose, and its path is where the photo is
		// written.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// The result carries no data; the picture exists only at the output path.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
		// Waits until the activity finishes, then reads its start request for the post screen.
		Host.waitFor(() -> camera.isFinishing());

		Intent post = shadowOf(camera).getNextStartedActivity();
		assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
		// The "postcamera" extra holds the picture's URI, which must name the CAMERAFILE file in
		// the cache folder.
		File picture = new File(((Uri) post.getParcelableExtra("postcamera")).getPath());
		assertEquals(new File(CameraActivity.CachePicFolder(), CameraActivity.CAMERAFILE), picture);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Only the bounds are decoded, so outWidth is read without loading the pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(picture.getPath(), size);
		// The width must be at most twice the screen width in pixels, and the file at most 512 ×
		// 1024 = 524288 bytes.
		assertTrue(size.outWidth > 0 && size.outWidth <= 2 * camera.getResources().getDisplayMetrics().widthPixels);
		assertTrue(picture.length() <= 512 * 1024);

		// A compressed picture still in the folder goes to the post screen without the camera.
		CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup().get();
		// This activity starts the post screen first, and nothing after it, so no capture is
		// requested.
		post = shadowOf(again).getNextStartedActivity();
		assertEquals(picture.getPath(), ((Uri) post.getParcelableExtra("postcamera")).getPath());
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.isFinishing());
	}

	@Test
	public void aCancelledCaptureClosesTheScreen() {
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
		Intent capture = shadowOf(camera).getNextStartedActivity();
		// A cancel arrives with no data intent.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertTrue(camera.isFinishing());
		// The capture request was already taken off the queue, so null here means nothing else was
		// started.
		assertNull(shadowOf(camera).getNextStartedActivity());
	}
}
