/*
 * Runs resumable downloads from RBDFactory against a loopback server. The server logs the path and
 * Range header of each request, and fails with the status taken from /statusNNN paths. It answers
 * /norange, or any request without a Range header, with the whole 100000-byte content, and
 * otherwise sends 206 with the rest of the content from the requested offset. A download writes
 * into the target's ".tmp" sibling, which a test may pre-fill to make it resume. Result records
 * the final callback event and the total size last seen in progress.
 */
package com.bralaren.framework.net.rbd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.cyriren.Host;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class ResumableDownloadTest {

	private final byte[] content = new byte[100000];
	private final List<String> ranges = new ArrayList<String>();
	private HttpServer server;
	private File target;

	static class Result extends RBDCallback {
		String event;
		long progressTotal;

		@Override public void onError(RBDEntity e) { event = "error " + e.getEntityStatus() + " " + e.getMessage(); }
		@Override public void onFinish(RBDEntity e) { event = "finish " + e.getEntityStatus(); }
		@Override public void onDownloadProgress(RBDEntity e) { progressTotal = e.getTotalSize(); }
	}

	@Before
	public void startServer() throws Exception {
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 7);
		}
		target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dl/file.bin");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String range = ex.getRequestHeaders().getFirst("Range");
			synchronized (ranges) {
				ranges.add(ex.getRequestURI().getPath() + " " + range);
			}
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/status")) {
				ex.sendResponseHeaders(Integer.parseInt(path.substring(7)), -1);
			} else if (path.equals("/norange") || range == null) {
				ex.sendResponseHeaders(200, content.length);
				ex.getResponseBody().write(content);
			} else {
				// "bytes=30000-" becomes 30000; the header then reads "bytes 30000-99999/100000",
				// and 70000 bytes follow.
				int from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
				ex.sendResponseHeaders(206, content.length - from);
				ex.getResponseBody().write(content, from, content.length - from);
			}
			ex.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private Result download(String path) throws Exception {
		RBDEntity entity = new RBDEntity();
		entity.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + path);
		entity.setFilePath(target.getPath());
		Result result = new Result();
		RBDFactory.get().createRBD(entity, result).excute();
		Host.waitFor(() -> result.event != null);
		return result;
	}

	private void writePartial(int length) throws Exception {
		target.getParentFile().mkdirs();
		// The partial file holds the first length bytes of the same content, so a correct resume
		// rebuilds the file exactly.
		Files.write(new File(target.getPath() + ".tmp").toPath(), Arrays.copyOf(content, length));
	}

	@Test
	public void aDownloadResumesFromItsPartialTempFile() throws Exception {
		writePartial(30000);

		Result result = download("/file");

		// 1000 is the entity status at finish; the single request asked to start at byte 30000.
		assertEquals("finish 1000", result.event);
		assertEquals("/file bytes=30000-", ranges.get(0));
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
		assertFalse(new File(target.getPath() + ".tmp").exists());
		// The progress total is the full 100000 bytes, not the 70000 still to fetch.
		assertEquals(content.length, result.progressTotal);
	}

	@Test
	public void serverErrorsAreTriedThreeTimesAndAServerIgnoringTheRangeRewritesTheFile() throws Exception {
		Result failed = download("/status503");
		// Three requests for a 503, then the error with status -1.
		assertEquals("error -1 connection has runout max retry time", failed.event);
		assertEquals(3, ranges.size());

		Result missing = download("/status404");
		// A 404 is not retried: only one more request.
		assertEquals("error -1 No Exception, response code:404", missing.event);
		assertEquals(4, ranges.size());

		target.getParentFile().mkdirs();
		// 500 zero bytes, which /norange ignores. The full 200 answer must replace them, so the
		// file matches content from its first byte.
		Files.write(new File(target.getPath() + ".tmp").toPath(), new byte[500]);
		Result whole = download("/norange");
		assertEquals("finish 1000", whole.event);
		assertArrayEquals(content, Files.readAllBytes(target.toPath()));
	}
}
