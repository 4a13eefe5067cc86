package com.cyriren.widget;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bralaren.framework.widget.imageview.MBoundaryImageView;
import com.cyriren.Host;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class BoundaryImageViewTest {

	@Test
	public void loadsAnImageWithItsLoadingBarCountingUp() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/photo.png", ex -> {
			ex.getResponseHeaders().set("Content-Type", "image/png");
			ex.sendResponseHeaders(200, png.size());
			ex.getResponseBody().write(png.toByteArray());
			ex.close();
		});
		server.start();
		try {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			final BoundaryImageView image = new BoundaryImageView(host);
			host.setContentView(image);
			image.setBoundary(new MBoundaryImageView.Boundary(10, 200, 10, 200));
			image.setImageUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/photo.png");
			Host.waitFor(() -> image.getImageView().getDrawable() != null && image.getImageView().getVisibility() == View.VISIBLE);
			assertEquals("100%", image.mLoadingBar.getProgressText().getText().toString());
			assertEquals(100, image.mLoadingBar.getProgressBar().getProgress());
			assertEquals(View.GONE, image.mLoadingBar.getVisibility());
			assertEquals(40, image.getImageView().getDrawable().getIntrinsicWidth());
		} finally {
			server.stop(0);
		}
	}
}
