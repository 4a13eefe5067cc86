/*
 * Plays items through the AudioPlayer singleton on Robolectric's MediaPlayer. Every source is
 * reported as 1000 ms long, so advancing the main looper's clock by that much plays one to its
 * end. A loopback HTTP server serves a small file at /voice.amr, counting requests, and a 404 at
 * /gone.amr for the download-then-play path. Before each test, the binders of DownloadService and
 * MediaPlaybackService are registered with the shadow application so that AudioPlayer.bindService
 * connects to them. Each item's status changes are appended to a list and compared as the integers
 * the player reports.
 */
package com.bralaren.framework.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.bralaren.framework.service.DownloadService;
import com.cyriren.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Plays audio through AudioPlayer and its MediaPlaybackService (Robolectric's MediaPlayer: 1 s per source). */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
	private static final byte[] VOICE = "#!AMR-WB\n voice".getBytes();
	/**
	 * Static and shared by every test in the class, so the single expected download holds only
	 * while one test fetches /voice.amr.
	 */
	private static final AtomicInteger hits = new AtomicInteger();
	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void serve() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/voice.amr", ex -> {
			hits.incrementAndGet();
			ex.sendResponseHeaders(200, VOICE.length);
			ex.getResponseBody().write(VOICE);
			ex.close();
		});
		server.createContext("/gone.amr", ex -> {
			// A length of -1 tells HttpServer that no body follows.
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/** Binds as the code does; Robolectric hands over the binders of services the test created. */
	@Before
	public void bind() {
		// Every data source gets a 1000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(1000, 0));
		Application app = RuntimeEnvironment.getApplication();
		// Each service is created once and its onBind result is registered for an Intent naming
		// it, so the player's bind receives this binder.
		register(app, DownloadService.class, Robolectric.buildService(DownloadService.class).create().get().onBind(null));
		register(app, MediaPlaybackService.class,
				Robolectric.buildService(MediaPlaybackService.class).create().get().onBind(null));
		AudioPlayer.get().bindService();
		// Runs the queued connection callbacks so the player is connected before the test body
		// starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void register(Application app, Class<?> service, android.os.IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, service),
				new ComponentName(app, service), binder);
	}

	private static AudioPlayer.AudioItem item(String path, List<Integer> statuses) {
		AudioPlayer.AudioItem item = new AudioPlayer.AudioItem();
		item.setPath(path);
		// Every status change of the item is appended, so the list holds the full sequence in
		// order.
		item.setChanged(statuses::add);
		return item;
	}

	private static void idle(long ms) {
		// Moves the fake clock forward by ms and runs whatever falls due, such as playback
		// completion.
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	@Test
	public void playsAnItemToTheEnd() throws Exception {
		List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
		AudioPlayer.AudioItem item = item("/sdcard/a.amr", statuses);
		item.play();
		Host.waitFor(() -> item.getStatus() == 2);
		assertTrue(AudioPlayer.get().isPlaying());
		assertEquals(1000, AudioPlayer.get().duration());
		idle(1000);
		// Three changes for one full play; 5 arrives only after the 1000 ms have passed.
		assertEquals("[1, 2, 5]", statuses.toString());
		assertFalse(AudioPlayer.get().isPlaying());
	}

	@Test
	public void thePlayerIsBoundAgainAfterAnUnbind() {
		Application app = RuntimeEnvironment.getApplication();
		AudioPlayer.get().unbindService();
		List<ServiceConnection> unbound = shadowOf(app).getUnboundServiceConnections();
		// The connection from the most recent unbind; rebinding must reuse this same object.
		ServiceConnection connection = unbound.get(unbound.size() - 1);
		AudioPlayer.get().bindService();
		idle(0);
		assertTrue(shadowOf(app).getBoundServiceConnections().contains(connection));
	}

	@Test
	public void downloadsFirstThenPlaysTheCachedFile() throws Exception {
		File cache = Files.createTempDirectory("voice").toFile();
		List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
		AudioPlayer.AudioItem item = item(base + "/voice.amr", statuses);
		// With true and a cache directory, the item is downloaded first, and its path then points
		// into the cache.
		item.play(true, cache.getPath());
		Host.waitFor(() -> item.getStatus() == 2);
		assertTrue(item.getPath().startsWith(cache.getPath()));
		assertArrayEquals(VOICE, Files.readAllBytes(new File(item.getPath()).toPath()));
		item.stop();
		// played again from the cache, with no second download
		item.play(true, cache.getPath());
		Host.waitFor(() -> item.getStatus() == 2);
		// One request for two plays: the second play used the cached file. The list holds 4 twice
		// between the two plays' 1, 2.
		assertEquals(1, hits.get());
		assertEquals("[1, 2, 4, 4, 1, 2]", statuses.toString());

		AudioPlayer.AudioItem gone = item(base + "/gone.amr", statuses);
		gone.play(true, cache.getPath());
		// The 404 source ends the item in status 6.
		Host.waitFor(() -> gone.getStatus() == 6);
	}

	@Test
	public void playlistGoesOnAndRepeatsAndStopsOnABadSource() throws Exception {
		List<Integer> a = new CopyOnWriteArrayList<Integer>(), b = new CopyOnWriteArrayList<Integer>();
		AudioPlayer.AudioItem first = item("/sdcard/1.amr", a), second = item("/sdcard/2.amr", b);
		// Mode 2 makes the list wrap: after the second item ends, the index goes back to 0 and the
		// first item plays again.
		AudioPlayer.get().setRepeatMode(2);
		AudioPlayer.get().open(new AudioPlayer.AudioItem[] { first, second }, 0);
		assertEquals(2, AudioPlayer.get().getItems().length);
		idle(0);
		assertEquals(2, first.getStatus());
		// One second ends the first item (5) and starts the second at index 1; the next second
		// wraps back to index 0.
		idle(1000);
		assertEquals(5, first.getStatus());
		assertEquals(1, AudioPlayer.get().getIndex());
		assertEquals(2, second.getStatus());
		idle(1000);
		assertEquals(0, AudioPlayer.get().getIndex());
		assertEquals(2, first.getStatus());
		AudioPlayer.get().stop();
		assertEquals(4, first.getStatus());
		AudioPlayer.get().setRepeatMode(0);

		// setDataSource on this exact path throws, so the item goes from 1 straight to 4 with no
		// 2.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/sdcard/bad.amr"), new IOException("unreadable"));
		List<Integer> c = new CopyOnWriteArrayList<Integer>();
		AudioPlayer.AudioItem bad = item("/sdcard/bad.amr", c);
		bad.play();
		Host.waitFor(() -> bad.getStatus() == 4);
		assertEquals("[1, 4]", c.toString());
	}
}
