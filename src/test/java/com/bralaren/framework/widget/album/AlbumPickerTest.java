/*
 * Walks the photo picker. A bucket view lists folders from the media provider and reports the one
 * clicked. An album view then lists that folder's photos, tracks the selection order and
 * compresses the chosen photos into the external cache. The provider registered under the media
 * authority answers every query with three rows over PNG files written beforehand to the app's
 * files directory: two rows in bucket 1 and one in bucket 2. A second case checks that binding an
 * already selected photo to a cell leaves it selected even when no more may be chosen.
 */
package com.bralaren.framework.widget.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cyriren.Host;

@RunWith(RobolectricTestRunner.class)
public class AlbumPickerTest {

	/** The device's media store: three photos in two folders. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Each entry is an id, a file name, a bucket id and a bucket name; the file name also
		 * fills the title and display-name columns.
		 */
		static final Object[][] ROWS = { { 11L, "a.png", 1L, "Camera" }, { 12L, "b.png", 2L, "Screenshots" }, { 13L, "c.png", 1L, "Camera" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Media._ID, Media.DATA, Media.TITLE, Media.DISPLAY_NAME, Media.SIZE, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME });
			for (Object[] row : ROWS) {
				File file = new File(getContext().getFilesDir(), (String) row[1]);
				// The size column is read from the written PNG, so the images must exist before
				// the provider is queried.
				cursor.addRow(new Object[] { row[0], file.getPath(), row[1], row[1], file.length(), row[2], row[3] });
			}
			return cursor;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static GridView waitForCells(View view, int count) throws Exception {
		GridView grid = Host.find(view, GridView.class);
		Host.waitFor(() -> grid.getChildCount() == count);
		return grid;
	}

	@Test
	public void pickFolderThenPhotosAndCompressThem() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (Object[] row : MediaStoreStandIn.ROWS) {
			ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", new File(activity.getFilesDir(), (String) row[1]));
		}
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");

		final List<BucketEntity> buckets = new ArrayList<BucketEntity>();
		BucketView bucketView = new BucketView(activity);
		bucketView.setBucketCallback(new BucketView.IBucketCallback() {
			public void onBucketClicked(BucketEntity item) {
				buckets.add(item);
			}
		});
		activity.setContentView(bucketView);
		// Two folder cells, because the three rows share two bucket ids.
		GridView folders = waitForCells(bucketView, 2);
		assertEquals("Camera", ((TextView) folders.getChildAt(0).findViewById(android.R.id.title)).getText().toString());
		// The count text reports the two photos in bucket 1.
		assertEquals("共2张", ((TextView) folders.getChildAt(0).findViewById(android.R.id.content)).getText().toString());
		folders.getChildAt(0).performClick();
		assertEquals(1L, buckets.get(0).id);

		final List<String> events = new ArrayList<String>();
		final AlbumView albumView = new AlbumView(activity);
		albumView.setBucketId(buckets.get(0).id);
		albumView.setAlbumCallback(new AlbumView.IAlbumCallback() {
			public void checkAlbumChanged(int position, AlbumEntity item, int count) {
				events.add(item.name + " " + count);
			}

			public void compressAlbumFinish(ArrayList<String> paths) {
				events.addAll(paths);
			}
		});
		activity.setContentView(albumView);
		GridView photos = waitForCells(albumView, 2);
		// With nothing selected, compressAlbum returns false.
		assertEquals(false, albumView.compressAlbum(200, 200, 100 * 1024));
		photos.getChildAt(0).findViewById(android.R.id.icon).performClick();
		photos.getChildAt(1).findViewById(android.R.id.icon).performClick();
		// Each selection callback carries the running count of selected photos.
		assertEquals("[a.png 1, c.png 2]", events.toString());
		// Selected originals are kept in selection order, so index 1 is the full path of the
		// second pick.
		assertEquals(new File(activity.getFilesDir(), "c.png").getPath(), albumView.getSelectedOrginAlbum().get(1));

		assertTrue(albumView.compressAlbum(200, 200, 100 * 1024));
		// Compression finishes later: two selection events plus two output paths make four.
		Host.waitFor(() -> events.size() == 4);
		for (String uri : events.subList(2, 4)) {
			File file = new File(Uri.parse(uri).getPath());
			// Each output is a file URI in the photochooser folder of the external cache, with a
			// name that starts with compress.
			assertEquals(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "photochooser"), file.getParentFile());
			assertTrue(file.getName().startsWith("compress") && file.length() > 0);
		}
	}

	@Test
	public void aSelectedPhotoBoundAtTheLimitStaysSelected() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> events = new ArrayList<String>();
		AlbumView full = new AlbumView(activity) {
			// Refuses any further selection, which puts the view at its limit.
			protected boolean canSelectMoreItem() {
				return false;
			}

			protected void onCheckAlbumChanged(int index, AlbumEntity item) {
				events.add(item.name);
			}
		};
		AlbumItem cell = new AlbumItem(activity);
		cell.setAlbumView(full);
		AlbumEntity picked = new AlbumEntity();
		picked.name = "a.png";
		picked.select = true;
		// Binding an entity that is already selected keeps it selected and fires no change
		// callback.
		cell.setDataSource(picked);
		assertTrue(picked.select);
		assertEquals("[]", events.toString());
	}
}
