package com.bralaren.framework.widget.imageview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.cyriren.widget.BoundaryImageView;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MBoundaryImageViewTest {

	private final List<String> requests = new ArrayList<String>();
	private final List<String> status = new ArrayList<String>();
	private final HttpServer server;
	private final MBoundaryImageView view;

	public MBoundaryImageViewTest() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = ex.getRequestURI().getPath();
				requests.add(path);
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
		root.addView(view, new FrameLayout.LayoutParams(-2, -2));
		activity.setContentView(root);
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

	private void waitForEnd() throws InterruptedException {
		for (int i = 0; i < 200 && !status.contains("end"); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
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
		// the progress bar is gone again
		assertEquals(View.GONE, view.getChildAt(1).getVisibility());

		// the same address again is not fetched again
		view.setImageUrl(url("/img/wide.png"));
		assertEquals("[/img/wide.png]", requests.toString());
	}

	@Test
	public void tapRetriesAFailedLoad() throws Exception {
		view.setImageUrl(url("/gone.png"));
		waitForEnd();
		status.clear();
		view.performClick();
		waitForEnd();
		assertEquals("[/gone.png, /gone.png]", requests.toString());
	}
}
