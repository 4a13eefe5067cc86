/*
 * Runs real requests from HttpFactory against a loopback server started for each test. The server
 * records the method, path, Content-Type and body of each request. It answers {"len":N}, where N
 * is the body length, takes its status code from paths like /status500, and holds /slow until the
 * release latch opens. Result keeps the last callback's name and entity, and whether every
 * callback ran on the main looper. The tests cover form and multipart bodies, entity
 * serialization, retries on server errors, no network, and cancelling a request in flight.
 */
package com.bralaren.framework.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.net.ITask;
import com.bralaren.framework.net.ITaskContext;
import com.cyriren.Host;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	private HttpServer server;
	/**
	 * Filled on server threads, hence the lock around each add.
	 */
	private final List<String> received = new ArrayList<String>();
	/**
	 * Opened by the cancel test or by stopServer; /slow waits at most 10 s for it.
	 */
	private final CountDownLatch release = new CountDownLatch(1);

	/** What one request saw: its final event, status, parsed data and message. */
	static class Result extends Callback<String> {
		String event;
		Entity<String> entity;
		/**
		 * Starts true and is and-ed on each callback, so a single callback off the main looper
		 * leaves it false.
		 */
		boolean onMain = true;

		private void done(String name, Entity<String> e) {
			onMain &= Looper.myLooper() == Looper.getMainLooper();
			event = name;
			entity = e;
		}

		@Override public void onError(Entity<String> e) { done("error", e); }
		@Override public void onFinish(Entity<String> e) { done("finish", e); }
		@Override public void onCancel(Entity<String> e) { done("cancel", e); }
	}

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (received) {
				received.add(ex.getRequestMethod() + " " + path + " " + ex.getRequestHeaders().getFirst("Content-Type") + "\n"
						+ new String(body, StandardCharsets.UTF_8));
			}
			if (path.equals("/slow")) {
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			// "/status500".substring(7) is "500", since "/status" is seven characters long; every
			// other path gets 200.
			int code = path.startsWith("/status") ? Integer.parseInt(path.substring(7)) : 200;
			// For the form test's 33-byte body, the answer is {"len":33}.
			byte[] answer = ("{\"len\":" + body.length + "}").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(code, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		release.countDown();
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Builds a POST entity, runs it, and blocks until any of the three callbacks sets event.
	 */
	private Result post(String path, PostType type, HashMap<String, Object> data, IParser<String> parser) throws Exception {
		Entity<String> entity = new Entity<String>();
		entity.setBaseUrl(url(path));
		entity.setHttpType(HttpType.Post);
		entity.setPostType(type);
		entity.setPostData(data);
		entity.setParser(parser);
		Result result = new Result();
		HttpFactory.get().createHttp(entity, result).excute();
		Host.waitFor(() -> result.event != null);
		return result;
	}

	@Test
	public void formPostReachesTheServerAndTheParsedAnswerComesBackOnTheMainThread() throws Exception {
		// Insertion order fixes the field order in the expected body.
		HashMap<String, Object> form = new LinkedHashMap<String, Object>();
		form.put("uid", "u1");
		form.put("content", "hello world&more");
		Result result = post("/form", PostType.TEXT, form, new IParser<String>() {
			public String parseData(String data) { return "parsed " + data; }
			public boolean getIsOk() { return true; }
			public String getMessage() { return null; }
			public String getNextCuror() { return null; }
		});

		// The space is sent as + and the & inside the value as %26. That gives 33 bytes: uid=u1
		// (6), & (1), content= (8) and hello+world%26more (18).
		assertEquals("POST /form application/x-www-form-urlencoded\nuid=u1&content=hello+world%26more", received.get(0));
		assertEquals("finish", result.event);
		assertEquals(com.bralaren.framework.net.Entity.FINISHED, result.entity.getEntityStatus());
		// The parser's output is stored as parsed data; the raw response bytes are kept alongside
		// it.
		assertEquals("parsed {\"len\":33}", result.entity.getParsedData());
		assertEquals("{\"len\":33}", new String(result.entity.getResponseData(), StandardCharsets.UTF_8));
		assertTrue(result.onMain);
	}

	@Test
	public void anEntityWithATaskContextSerializes() throws Exception {
		Entity<String> entity = new Entity<String>();
		entity.setContext(new ITaskContext() {
			public void registTask(ITask task) {}
			public void unregistTask(ITask task) {}
		});
		// Passes only if writeObject throws nothing for an entity holding this anonymous context.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(entity);
	}

	@Test
	public void multipartSendsTextBytesAndTheFileOfAUri() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
		Files.write(file.toPath(), "JPEGDATA".getBytes(StandardCharsets.UTF_8));
		HashMap<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("content", "hi");
		// A byte array under a key with a file name becomes a part named "photo", with filename
		// photo.png and type image/png.
		data.put("photo.png", "PNGDATA".getBytes(StandardCharsets.UTF_8));
		// A file Uri is sent as its file's bytes under the file's own name, pic.jpg, typed
		// image/jpeg.
		data.put("image", Uri.fromFile(file));
		// A fresh entity used only to read the boundary. The expected body is built with it, so it
		// must match the boundary the posted entity sent.
		Entity<String> probe = new Entity<String>();
		Result result = post("/multi", PostType.MULTIPART, data, null);

		String b = "--" + probe.getBoundary();
		String body = b + "\r\nContent-Disposition: form-data; name=\"content\"\r\n\r\nhi\r\n"
				+ b + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"photo.png\"\r\nContent-Type: image/png\r\n\r\nPNGDATA\r\n"
				+ b + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"pic.jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA\r\n"
				+ b + "--\r\n";
		assertEquals("POST /multi multipart/form-data; boundary=" + probe.getBoundary() + "\n" + body, received.get(0));
		assertEquals("finish", result.event);
		// With no parser, the parsed data is the answer text itself. The body is all ASCII, so its
		// char length equals its byte length.
		assertEquals("{\"len\":" + body.length() + "}", result.entity.getParsedData());
		assertEquals(body.length(), result.entity.getTotalUploadSize());
		assertEquals(body.length(), result.entity.getCurrentUploadSize());
	}

	@Test
	public void serverErrorsAreRetriedClientErrorsNotAndNoNetworkGivesMinusTwo() throws Exception {
		Result failed = post("/status500", PostType.TEXT, null, null);
		assertEquals("error", failed.event);
		assertEquals(com.bralaren.framework.net.Entity.ERROR, failed.entity.getEntityStatus());
		assertEquals("response code:500", failed.entity.getMessage());
		// A 500 is tried three times in all.
		assertEquals(3, received.size());

		Result missing = post("/status404", PostType.TEXT, null, null);
		assertEquals("error", missing.event);
		// A 404 adds only one request and leaves no parsed data.
		assertEquals(4, received.size());
		assertNull(missing.entity.getParsedData());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the request fails with NETINVALID before reaching the server, so
		// the count stays at 4.
		shadowOf(cm).setActiveNetworkInfo(null);
		Result offline = post("/form", PostType.TEXT, null, null);
		assertEquals("error", offline.event);
		assertEquals(com.bralaren.framework.net.Entity.NETINVALID, offline.entity.getEntityStatus());
		assertEquals(4, received.size());
	}

	@Test
	public void aCanceledRequestReportsCancelAndNotItsAnswer() throws Exception {
		// No HTTP type is set, and the server sees a GET.
		Entity<String> entity = new Entity<String>();
		entity.setBaseUrl(url("/slow"));
		Result result = new Result();
		ITask task = HttpFactory.get().createHttp(entity, result);
		task.excute();
		// Waiting until the server sees the request makes the cancel hit a request in flight.
		Host.waitFor(() -> received.size() == 1);
		task.cancel();
		// The answer is let out only after cancel, so the callback must be cancel rather than
		// finish.
		release.countDown();
		Host.waitFor(() -> result.event != null);

		assertEquals("cancel", result.event);
		assertEquals(com.bralaren.framework.net.Entity.CENCELED, result.entity.getEntityStatus());
		assertTrue(received.get(0).startsWith("GET /slow"));
	}
}
