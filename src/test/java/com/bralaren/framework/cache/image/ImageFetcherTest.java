/*
 * Tests the image loader against a local HTTP server that records every request path and answers
 * any path ending in ".png" with a 30 by 20 PNG, or with 404 otherwise. Before each test the
 * loader's singleton is dropped by reflection, so no memory cache carries over from an earlier
 * test. Each load blocks until one of the three callbacks names how it ended. The request log then
 * shows which loads reached the network: a first fetch, a memory hit, a load with the network off
 * after a reset, failures that are never remembered, and a text-mode picture fetched only once it
 * is tapped.
 */
package com.bralaren.framework.cache.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bralaren.framework.manager.TextModeManager;
import com.bralaren.framework.utils.PreferenceUtils;
import com.bralaren.framework.widget.imageview.MBoundaryImageView;
import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.widget.BoundaryImageView;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {

	private HttpServer server;
	/**
	 * Written on the server's handler thread under its own lock and read by the test thread; tests
	 * compare its toString against the expected sequence of paths.
	 */
	private final List<String> requests = new ArrayList<String>();

	/** How one load ended: "memory", "over" or "error". */
	static class Outcome extends ImageWorker.ProcessCallback {
		/**
		 * Stays null until a callback fires, so load can poll it to know the load has finished.
		 */
		String how;

		@Override public void onMemoryOver(String url, Drawable d) { how = "memory"; }
		@Override public void onTaskOver(String url, Drawable d) { how = "over"; }
		@Override public void onTaskError(String url) { how = "error"; }
	}

	/** Drops the loader with its memory cache, as a new start of the app would (the tests share one JVM). */
	private static void restart() throws Exception {
		// Clearing this static field makes the next ImageFetcher.get() build a new loader; the
		// test breaks if the field is renamed.
		Field instance = ImageFetcher.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Before
	public void startServer() throws Exception {
		// Without this reset, a URL loaded by an earlier test in the same JVM would come back as
		// "memory" instead of "over".
		restart();
		// The width of 30 is the value the tests read back from the displayed bitmap.
		BufferedImage image = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		// Port 0 lets the system choose a free port, which url() reads back from the bound
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			synchronized (requests) {
				requests.add(ex.getRequestURI().getPath());
			}
			// For example, "/a.png" gets 200 with the PNG bytes, while "/gone.jpg" gets 404.
			boolean found = ex.getRequestURI().getPath().endsWith(".png");
			// A length of -1 tells HttpServer that the 404 has no body.
			ex.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
			if (found) {
				ex.getResponseBody().write(png.toByteArray());
			}
			ex.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private Outcome load(ImageView view, String url, boolean allowNetwork) throws Exception {
		Outcome outcome = new Outcome();
		// R.drawable.postline_bg0 is the image the error test expects to see in the view after a
		// failed load.
		ImageFetcher.get().loadImage(view, url, 0, R.drawable.postline_bg0, allowNetwork, outcome);
		// Blocks until a callback records an outcome, so assertions see the view after the load
		// has finished.
		Host.waitFor(() -> outcome.how != null);
		return outcome;
	}

	private static int width(ImageView view) {
		// Only valid after a successful load; the error path leaves a resource drawable, which
		// this cast would reject.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void anUrlImageComesFromTheNetworkThenFromMemoryThenFromDiskAfterARestart() throws Exception {
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		assertEquals("over", load(first, url("/a.png"), true).how);
		assertEquals(30, width(first));

		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		// The same URL in a new view is answered from the loader's memory without a second
		// request.
		assertEquals("memory", load(second, url("/a.png"), true).how);
		assertEquals(30, width(second));

		restart();
		ImageView third = new ImageView(RuntimeEnvironment.getApplication());
		// With the network off and the memory cache dropped, the load still ends in "over" and
		// makes no request, so the image came from storage that outlived the reset.
		assertEquals("over", load(third, url("/a.png"), false).how);
		assertEquals(30, width(third));
		assertEquals("[/a.png]", requests.toString());
	}

	@Test
	public void failedAndLocalOnlyLoadsShowTheErrorImageAndAreTriedAgain() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		assertEquals("error", load(view, url("/gone.jpg"), true).how);
		assertEquals(R.drawable.postline_bg0, shadowOf(view.getDrawable()).getCreatedFromResId());
		// Loading the failed URL again goes back to the server, so the log holds "/gone.jpg"
		// twice.
		assertEquals("error", load(view, url("/gone.jpg"), true).how);
		// "/b.png" was never fetched, so with the network off it fails without any request.
		assertEquals("error", load(view, url("/b.png"), false).how);
		assertEquals("[/gone.jpg, /gone.jpg]", requests.toString());
	}

	@Test
	public void inTextModeAPictureLoadsOnlyWhenTapped() throws Exception {
		TextModeManager.get().setPicMode(true);
		BoundaryImageView view = new BoundaryImageView(RuntimeEnvironment.getApplication());
		view.setTapToLoadResID(R.drawable.postline_bg1);
		view.setBoundary(new MBoundaryImageView.Boundary(10, 100, 10, 100));
		new FrameLayout(RuntimeEnvironment.getApplication()).addView(view);
		view.setImageUrl(url("/c.png"));
		// The inner image is hidden and the background holds the tap-to-load drawable; the load
		// waits for a tap.
		Host.waitFor(() -> view.getImageView().getVisibility() == View.GONE && view.getBackground() != null);
		assertEquals(R.drawable.postline_bg1, shadowOf(view.getBackground()).getCreatedFromResId());
		assertTrue(requests.isEmpty());

		// The tap starts the fetch that was held back.
		view.performClick();
		Host.waitFor(() -> view.getImageView().getVisibility() == View.VISIBLE);
		assertEquals("[/c.png]", requests.toString());
		assertTrue(PreferenceUtils.getBoolean("apptextmode", false));
	}
}
