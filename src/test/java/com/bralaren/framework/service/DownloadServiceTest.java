/*
 * Downloads through DownloadService, reached by binding RBDFactory to a service instance whose
 * binder is registered with the shadow application. A loopback server shared by all tests serves a
 * 100 KB body at /file, the same body paused after 8 KB at /slow and /held until their latches
 * open, and a 404 at /missing. Each task reports to a Listener, an AIDL callback stub that logs
 * statuses and keeps the latest progress. A download counts as over once a success, error or
 * invalid status appears.
 */
package com.bralaren.framework.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.bralaren.framework.net.rbd.RBDFactory;
import com.cyriren.Host;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Downloads through the bound DownloadService from a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private static final byte[] BODY = new byte[100 * 1024];
	private static HttpServer server;
	private static String base;
	/**
	 * Two separate one-shot latches, since /slow and /held are opened at different points by
	 * different tests.
	 */
	private static final CountDownLatch release = new CountDownLatch(1), hold = new CountDownLatch(1);
	private static File dir;

	static class Listener extends IDownloadCallBack.Stub {
		/**
		 * Callbacks may arrive on other threads, hence a copy-on-write list and volatile fields
		 * for the waiting test to read.
		 */
		final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
		volatile long current, total;

		@Override
		public void onStatusChanged(int status) {
			statuses.add(status);
		}

		@Override
		public void onDownloadProgress(long current, long total) {
			this.current = current;
			this.total = total;
		}

		boolean ended() {
			return statuses.contains(DownloadService.DOWNLOAD_SUCC) || statuses.contains(DownloadService.DOWNLOAD_ERROR)
					|| statuses.contains(DownloadService.DOWNLOAD_INVALID);
		}
	}

	@BeforeClass
	public static void serve() throws Exception {
		for (int i = 0; i < BODY.length; i++) {
			// Fills the 102400 bytes with the pattern that written files are compared against.
			BODY[i] = (byte) (i * 31 + i / 7);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file", ex -> send(ex, 200, BODY.length, null));
		server.createContext("/slow", ex -> send(ex, 200, BODY.length, release));
		server.createContext("/held", ex -> send(ex, 200, BODY.length, hold));
		server.createContext("/missing", ex -> send(ex, 404, 0, null));
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		dir = Files.createTempDirectory("dl").toFile();
	}

	/** Sends len bytes of BODY; with a latch, the first 8 KB go out, then it waits. */
	private static void send(HttpExchange ex, int code, int len, CountDownLatch latch) {
		try {
			// To HttpServer, 0 means a chunked body of unknown length, so the empty 404 sends -1,
			// meaning no body.
			ex.sendResponseHeaders(code, len > 0 ? len : -1);
			OutputStream out = ex.getResponseBody();
			// With a latch, 8192 bytes go first, and the remaining 94208 of 102400 follow once the
			// latch opens or 10 s pass.
			int first = latch != null ? 8192 : len;
			out.write(BODY, 0, first);
			out.flush();
			if (latch != null) {
				latch.await(10, TimeUnit.SECONDS);
				out.write(BODY, first, len - first);
			}
			ex.close();
		} catch (Exception e) {
			ex.close();
		}
	}

	@AfterClass
	public static void stop() {
		// Opening both latches frees any handler still waiting before the server stops.
		release.countDown();
		hold.countDown();
		server.stop(0);
	}

	/** Binds as the code does; Robolectric hands over the binder of a service the test created. */
	@Before
	public void bind() {
		Application app = RuntimeEnvironment.getApplication();
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
				service.onBind(null));
		RBDFactory.get().bindService();
		// Runs the pending connection callback so RBDFactory is bound before the test adds tasks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadReportsProgressAndWritesTheFile() throws Exception {
		Listener cb = new Listener();
		File file = new File(dir, "sub/a.bin");
		RBDFactory.get().addTask(new DownloadTask(base + "/file", file.getPath(), null, cb));
		Host.waitFor(cb::ended);
		// The first status is READY and the last is SUCC; progress ends at 102400 of 102400.
		assertEquals(DownloadService.DOWNLOAD_READY, (int) cb.statuses.get(0));
		assertEquals(DownloadService.DOWNLOAD_SUCC, (int) cb.statuses.get(cb.statuses.size() - 1));
		assertEquals(BODY.length, cb.current);
		assertEquals(BODY.length, cb.total);
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
		// The .tmp file used during the download is gone once the file is complete.
		assertFalse(new File(file.getPath() + ".tmp").exists());
	}

	@Test
	public void removeTaskCancelsARunningDownload() throws Exception {
		Listener cb = new Listener();
		File file = new File(dir, "c.bin");
		DownloadTask task = new DownloadTask(base + "/slow", file.getPath(), null, cb);
		RBDFactory.get().addTask(task);
		// Progress above 0 means the first 8 KB have arrived and the server is paused, so the task
		// is still running.
		Host.waitFor(() -> cb.current > 0);
		assertTrue(RBDFactory.get().removeTask(task));
		assertEquals(DownloadService.DOWNLOAD_CANCEL, (int) cb.statuses.get(cb.statuses.size() - 1));
		// A second removal of the same task returns false.
		assertFalse(RBDFactory.get().removeTask(task));
		release.countDown();
		// Once the server finishes sending, the entity settles at status 1010 and no final file is
		// written.
		Host.waitFor(() -> task.entity.getEntityStatus() == 1010);
		assertFalse(file.exists());
	}

	@Test
	public void destroyingTheServiceCancelsItsRunningDownload() throws Exception {
		// A service instance of its own, given the task directly rather than through RBDFactory.
		ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
		Listener cb = new Listener();
		DownloadTask task = new DownloadTask(base + "/held", new File(dir, "f.bin").getPath(), null, cb);
		controller.get().addTask(task);
		Host.waitFor(() -> cb.current > 0);
		controller.destroy();
		hold.countDown();
		// After the destroy, the held task must also settle at entity status 1010.
		Host.waitFor(() -> task.entity.getEntityStatus() == 1010);
	}

	@Test
	public void theServiceIsBoundAgainAfterAnUnbind() {
		Application app = RuntimeEnvironment.getApplication();
		RBDFactory.get().unbindService();
		List<ServiceConnection> unbound = shadowOf(app).getUnboundServiceConnections();
		// The connection from the latest unbind; the rebind must register this same object again.
		ServiceConnection connection = unbound.get(unbound.size() - 1);
		RBDFactory.get().bindService();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(connection));
	}

	@Test
	public void wifiOnlyTaskWaitsForWifiAndAMissingFileIsAnError() throws Exception {
		File file = new File(dir, "d.bin");
		Listener mobile = new Listener();
		// The three-argument task, on the network the test starts with, gets only DOWNLOAD_INVALID
		// and writes no file.
		RBDFactory.get().addTask(new DownloadTask(base + "/file", file.getPath(), mobile));
		Host.waitFor(mobile::ended);
		assertEquals(Arrays.asList(DownloadService.DOWNLOAD_INVALID), mobile.statuses);
		assertFalse(file.exists());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes Wi-Fi the connected active network, after which the same kind of task downloads
		// the whole body.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Listener wifi = new Listener();
		RBDFactory.get().addTask(new DownloadTask(base + "/file", file.getPath(), wifi));
		Host.waitFor(wifi::ended);
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));

		Listener missing = new Listener();
		File none = new File(dir, "e.bin");
		// A 404 ends with DOWNLOAD_ERROR as the last status and leaves no file.
		RBDFactory.get().addTask(new DownloadTask(base + "/missing", none.getPath(), null, missing));
		Host.waitFor(missing::ended);
		assertEquals(DownloadService.DOWNLOAD_ERROR, (int) missing.statuses.get(missing.statuses.size() - 1));
		assertFalse(none.exists());
	}
}
