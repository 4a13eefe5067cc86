/*
 * Checks LoadingWebView against a local HTTP server whose reply the test can swap. A good reply is
 * parsed into a Page whose content is loaded as HTML. The test then exercises a tapped image
 * address, the loading overlays, failed reloads, and a reload that finishes after destroy. The
 * answer array and the served counter are shared between the server thread and the test.
 */
package com.cyriren.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.bralaren.framework.data.parser.IParser;
import com.cyriren.Host;
import com.cyriren.app.entity.IWebViewEntity;
import com.cyriren.app.model.BaseWebViewModel;
import com.cyriren.app.parser.BaseJsonParser;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingWebViewTest {

	/**
	 * Holds only the content string that parseData fills in.
	 */
	static class Page implements IWebViewEntity {
		String content;

		@Override
		public String getContent() {
			return content;
		}
	}

	@Test
	public void loadsTheModelsContentAsAPageIntoTheWebView() throws Exception {
		// A reply with errorcode 0 and the HTML under result.content. It is kept so it can be
		// served again before the destroy case.
		final byte[] page = "{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":{\"content\":\"<p>hello web</p>\"}}".getBytes(StandardCharsets.UTF_8);
		// A one-element array, so the handler lambda reads a reply the test can change later; null
		// means the server sends nothing.
		final byte[][] answer = { page };
		// Counts finished exchanges, including those that sent no reply, so the test can tell when
		// a request has been handled.
		final AtomicInteger served = new AtomicInteger();
		// Port 0 on loopback gives a free port, and a backlog of 0 leaves the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/page", ex -> {
			// no answer: the connection drops, as on a network error
			if (answer[0] != null) {
				ex.sendResponseHeaders(200, answer[0].length);
				ex.getResponseBody().write(answer[0]);
			}
			// The exchange is closed before the counter moves, so once served rises the client
			// already has its reply or a dropped connection.
			ex.close();
			served.incrementAndGet();
		});
		server.start();
		final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/page";
		try {
			Activity host = Robolectric.buildActivity(Activity.class).setup().get();
			final LoadingWebView<Page> web = new LoadingWebView<Page>(host) {
				@Override
				protected BaseWebViewModel<Page> createModel() {
					return new BaseWebViewModel<Page>(null) {
						@Override
						protected String getUrl() {
							return url;
						}

						@Override
						protected IParser<Page> createParser() {
							return new BaseJsonParser<Page>() {
								@Override
								public Page parseData(String data) {
									Page page = new Page();
									JSONObject result = readCode(asJSONObject(data));
									// When readCode yields no result object, the page's content is
									// null.
									page.content = result == null ? null : result.optString("content");
									return page;
								}
							};
						}
					};
				}
			};
			host.setContentView(web);
			final WebView inner = Host.find(web, WebView.class);
			// The content reaches the WebView through loadDataWithBaseURL, and the test waits
			// until such a call is recorded.
			Host.waitFor(() -> shadowOf(inner).getLastLoadDataWithBaseURL() != null);
			String html = shadowOf(inner).getLastLoadDataWithBaseURL().data;
			// The regex keeps only what lies between the body tags, so whatever wraps the content
			// does not matter. Since . does not cross line breaks, the wrapper must be on one line
			// to match.
			assertEquals("<p>hello web</p>", html.replaceAll(".*<body>(.*)</body>.*", "$1"));
			assertEquals(View.VISIBLE, web.mWebView.getVisibility());
			assertEquals(com.bralaren.framework.widget.MLoadingLayout.SUCCESSFUL, web.getStatus());

			// a tapped image opens in the viewer under its own address
			shadowOf(inner).getWebViewClient().shouldOverrideUrlLoading(inner, "http://127.0.0.1/Pics/Photo.JPG");
			// shouldOverrideUrlLoading is called by hand on the WebView's client. The upper-case
			// .JPG address must still start the viewer, with the address as the first element of
			// "intent_url".
			assertEquals("http://127.0.0.1/Pics/Photo.JPG", shadowOf(host).getNextStartedActivity().getStringArrayExtra("intent_url")[0]);

			// both loading overlays fade out once the page has finished
			web.mWebView.mLoadingView.setVisibility(View.VISIBLE);
			web.mWebView.mLoadingView2.setVisibility(View.VISIBLE);
			// Both overlays were forced visible just above, so their hiding can be seen; two
			// seconds of looper time let a delayed hide run.
			shadowOf(inner).getWebViewClient().onPageFinished(inner, "about:blank");
			ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
			assertEquals(View.GONE, web.mWebView.mLoadingView.getVisibility());
			assertEquals(View.GONE, web.mWebView.mLoadingView2.getVisibility());

			// a reload the server turns down, or that fails on the network, leaves the shown page in place
			answer[0] = "{\"errorcode\":\"1\",\"errormsg\":\"busy\"}".getBytes(StandardCharsets.UTF_8);
			// The first reload gets errorcode 1 with "busy". The second gets a dropped connection,
			// because answer is set to null at the end of the first round. Each time the status
			// must come back to SUCCESSFUL.
			for (int reload = 0; reload < 2; reload++) {
				web.getWebViewData();
				Host.waitFor(() -> web.getStatus() == com.bralaren.framework.widget.MLoadingLayout.SUCCESSFUL);
				answer[0] = null;
			}

			// the screen goes away while a reload is under way; its answer comes after
			answer[0] = page;
			// The good reply is served again, but destroy runs straight after the request starts.
			// Waiting on served ensures the reply went out, and the 20 rounds of 20 ms sleep plus
			// looper idling give its callback time to reach the destroyed view without throwing.
			final int before = served.get();
			web.getWebViewData();
			web.destroy();
			Host.waitFor(() -> served.get() > before);
			for (int i = 0; i < 20; i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
		} finally {
			// The server stops with no delay, even when an assertion fails.
			server.stop(0);
		}
	}
}
