package com.cyriren.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.bralaren.framework.data.parser.IParser;
import com.cyriren.Host;
import com.cyriren.app.entity.IWebViewEntity;
import com.cyriren.app.model.BaseWebViewModel;
import com.cyriren.app.parser.BaseJsonParser;
import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingWebViewTest {

	static class Page implements IWebViewEntity {
		String content;

		@Override
		public String getContent() {
			return content;
		}
	}

	@Test
	public void loadsTheModelsContentAsAPageIntoTheWebView() throws Exception {
		byte[] answer = "{\"errorcode\":\"0\",\"errormsg\":\"\",\"result\":{\"content\":\"<p>hello web</p>\"}}".getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/page", ex -> {
			ex.sendResponseHeaders(200, answer.length);
			ex.getResponseBody().write(answer);
			ex.close();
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
			Host.waitFor(() -> shadowOf(inner).getLastLoadDataWithBaseURL() != null);
			String html = shadowOf(inner).getLastLoadDataWithBaseURL().data;
			assertEquals("<p>hello web</p>", html.replaceAll(".*<body>(.*)</body>.*", "$1"));
			assertEquals(View.VISIBLE, web.mWebView.getVisibility());
			assertEquals(com.bralaren.framework.widget.MLoadingLayout.SUCCESSFUL, web.getStatus());
		} finally {
			server.stop(0);
		}
	}
}
