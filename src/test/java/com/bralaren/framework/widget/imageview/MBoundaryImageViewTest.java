/*
 * Loads images into a BoundaryImageView from a local HTTP server. It checks how the view sizes
 * itself within its boundary, the order of status callbacks and its loading bar. It also checks
 * that a repeated address is not fetched again and that a tap retries a failed load. JUnit makes a
 * new instance per test, so each test gets its own server and view, and stop shuts the server
 * afterwards. The server logs each requested path so tests can count fetches.
 */
package com.bralaren.framework.widget.imageview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.cyriren.Host;
import com.cyriren.widget.BoundaryImageView;
import com.cyriren.widget.LoadingBar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MBoundaryImageViewTest {

	private final List<String> requests = new ArrayList<String>();
	private final List<String> status = new ArrayList<String>();
	private final HttpServer server;
	private final MBoundaryImageView view;

	public MBoundaryImageViewTest() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address, which url reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = ex.getRequestURI().getPath();
				requests.add(path);
				// Paths under /img get a 600 x 200 PNG. Any other path gets a 404 with length -1,
				// meaning no body.
				byte[] body = path.startsWith("/img") ? png(600, 200) : new byte[0];
				ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		view = new BoundaryImageView(activity);
		// Wrap-content layout params (-2), so the view's size comes from the loaded image and its
		// boundary.
		root.addView(view, new FrameLayout.LayoutParams(-2, -2));
		activity.setContentView(root);
		// The bounds are 100 and 300 on both axes. The first test expects a 600 x 200 image to
		// come out as 300 x 100.
		view.setBoundary(new MBoundaryImageView.Boundary(100, 300, 100, 300));
		view.setStatusListener(new MRecycleImageView.IStatusChanged() {
			public void onBegin() {
				status.add("begin");
			}

			public void onProgress(int rate) {
				status.add(rate + "%");
			}

			public void onEnd() {
				status.add("end");
			}
		});
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private static byte[] png(int w, int h) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void waitForEnd() throws Exception {
		// Host.waitFor polls until the end status arrives. The last recorded status must then be
		// end.
		Host.waitFor(() -> status.contains("end"));
		assertEquals("end", status.get(status.size() - 1));
	}

	@Test
	public void loadsAnImageWithinItsBounds() throws Exception {
		view.setImageUrl(url("/img/wide.png"));
		waitForEnd();
		assertEquals("begin", status.get(0));
		assertEquals("100%", status.get(status.size() - 2));
		// 600 x 200 shrunk by half to fit the widest bound
		assertEquals(300, view.getLayoutParams().width);
		assertEquals(100, view.getLayoutParams().height);
		assertEquals(View.VISIBLE, view.getImageView().getVisibility());
		// the app's loading bar counted up to 100% and is gone again
		LoadingBar bar = (LoadingBar) view.getChildAt(1);
		assertEquals("100%", bar.getProgressText().getText().toString());
		assertEquals(100, bar.getProgressBar().getProgress());
		assertEquals(View.GONE, bar.getVisibility());

		// the same address again is not fetched again
		view.setImageUrl(url("/img/wide.png"));
		// The two setImageUrl calls with the same address made only one request.
		assertEquals("[/img/wide.png]", requests.toString());
	}

	@Test
	public void tapRetriesAFailedLoad() throws Exception {
		view.setImageUrl(url("/gone.png"));
		waitForEnd();
		status.clear();
		// After the 404, a click on the view starts the same load again.
		view.performClick();
		waitForEnd();
		assertEquals("[/gone.png, /gone.png]", requests.toString());
	}
}
