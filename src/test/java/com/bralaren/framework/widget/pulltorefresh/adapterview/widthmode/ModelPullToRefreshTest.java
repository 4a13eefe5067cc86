/*
 * Checks that pulling a model-driven list asks a local HTTP server for the first page again and
 * replaces what the list showed. The inner list's model reads a JSON array of strings from the
 * server's /feed path and turns each string into a Row. The server answers with whatever the
 * static rows holds at that moment, so the test changes it between the first load and the pull.
 */
package com.bralaren.framework.widget.pulltorefresh.adapterview.widthmode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.data.parser.BaseJsonParser;
import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.widget.Screen;
import com.bralaren.framework.widget.adapterview.withmode.MListView;
import com.cyriren.Host;
import com.sun.net.httpserver.HttpServer;

/** A pull over a model-driven list asks the server for the first page again and shows it. */
@RunWith(RobolectricTestRunner.class)
public class ModelPullToRefreshTest {
	/**
	 * The body the server sends; the test replaces it before the pull so the second answer differs
	 * from the first.
	 */
	static String rows = "[\"old\"]";

	public static class Row {
		public String name;
	}

	static class Feed extends PullToRefreshListView<Row> {
		/**
		 * Read by getUrl each time a request is made.
		 */
		final int port;

		Feed(int port) {
			super(RuntimeEnvironment.getApplication());
			this.port = port;
		}

		@Override
		protected MListView<Row> createMListView(Context context, AttributeSet attrs) {
			return new InternalListView(context) {
				@Override
				protected int getListViewType() {
					return LISTVIEW_TYPE_DATABINDING;
				}

				@Override
				protected IDataContext getDatabindingView(int position, Row data, int viewType) {
					return Screen.cell(getContext());
				}

				@Override
				protected BaseListModel<Row> createMode() {
					return new BaseListModel<Row>() {
						@Override
						protected IParser<ArrayList<Row>> createParser() {
							return new BaseJsonParser<ArrayList<Row>>() {
								@Override
								public ArrayList<Row> parseData(String data) {
									mIsOk = true;
									JSONArray array = asJSONArray(data);
									ArrayList<Row> list = new ArrayList<Row>();
									for (int i = 0; i < array.length(); i++) {
										Row row = new Row();
										row.name = array.optString(i);
										list.add(row);
									}
									return list;
								}
							};
						}

						@Override
						protected String getUrl() {
							// Built from the port on each call, so the model talks to the server
							// the test started.
							return "http://127.0.0.1:" + port + "/feed";
						}

						@Override
						protected boolean isCursorMode() {
							return false;
						}
					};
				}
			};
		}
	}

	@Test
	public void pullReloadsTheFirstPageFromTheServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress for the
		// Feed.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed", exchange -> {
			try {
				// Holds each answer back by 300 ms, so the request is still running when the test
				// checks isRefreshing right after the drag.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
			byte[] body = rows.getBytes("UTF-8");
			// The length given is the byte count of the UTF-8 body, not its character count.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		Feed feed = Screen.show(new Feed(server.getAddress().getPort()));
		// Loads the first page directly, without a pull, so the list shows "old" before the test
		// pulls.
		feed.getRefreshableView().getFirstPage();
		Host.waitFor(() -> Host.texts(feed).contains("old"));
		// The next answer holds two rows, neither of them "old".
		rows = "[\"new\",\"newer\"]";
		Screen.drag(feed, 100, 20, 100, 300);
		assertTrue(feed.isRefreshing());
		// The new rows must replace the old one, not be added to it.
		Host.waitFor(() -> Host.texts(feed).contains("new\nnewer\n"));
		assertFalse(Host.texts(feed).contains("old"));
		// The refresh must then end and the header must scroll back to the top.
		Host.waitFor(() -> !feed.isRefreshing() && feed.getScrollY() == 0);
		server.stop(0);
	}
}
