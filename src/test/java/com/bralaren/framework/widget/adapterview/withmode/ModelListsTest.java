/*
 * Checks that the model-driven list, grid, group list and tree page through a BaseListModel that
 * fetches from a small HTTP server on loopback. The server answers a page index with that entry's
 * comma-separated rows from the shared pages array, sent as JSON after a 300 ms pause; an index
 * past the array gets no rows. A parser turns the body into rows and records the ok flag. Each
 * case shows the first page, drags to the bottom to fetch the second, then drags again until the
 * empty third page ends paging, polling with Host.waitFor because replies come late.
 */
package com.bralaren.framework.widget.adapterview.withmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bralaren.framework.data.ExpandableData;
import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.data.MultiExpandableData;
import com.bralaren.framework.data.model.BaseListModel;
import com.bralaren.framework.data.parser.BaseJsonParser;
import com.bralaren.framework.data.parser.IParser;
import com.bralaren.framework.widget.Screen;
import com.cyriren.Host;
import com.sun.net.httpserver.HttpServer;

/** The model-driven lists page through a BaseListModel that asks a server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ModelListsTest {
	/**
	 * Bound to port 0 so the system picks a free port, which getUrl reads back from the server's
	 * address.
	 */
	static HttpServer server;
	/** Rows per page index; "!" answers ok=false. */
	static String[] pages;

	@BeforeClass
	public static void serve() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/list", exchange -> {
			// Expects the query to be exactly page=N, as getUrl builds it; any other form makes
			// parseInt throw.
			int page = Integer.parseInt(exchange.getRequestURI().getQuery().replace("page=", ""));
			// The pause keeps the loading footer on screen long enough for the check made just
			// after a drag.
			sleep();
			// An index past the array gives the empty string, which becomes an empty rows array:
			// the blank page that ends paging.
			String rows = page < pages.length ? pages[page] : "";
			JSONArray array = new JSONArray();
			// Splitting the empty string yields one empty element; the length check drops it.
			for (String row : rows.split(",")) {
				if (row.length() > 0 && !row.equals("!")) {
					array.put(row);
				}
			}
			// ok is false only for the "!" marker; for example, the page "a0,a1" is sent as
			// {"ok":true,"rows":["a0","a1"]}.
			byte[] body = ("{\"ok\":" + !rows.equals("!") + ",\"rows\":" + array + "}").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	static void sleep() {
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
		}
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	public static class Row extends MultiExpandableData {
		public String name;
	}

	static class Parser extends BaseJsonParser<ArrayList<Row>> {
		@Override
		public ArrayList<Row> parseData(String data) {
			JSONObject json = asJSONObject(data);
			// mIsOk carries the server's ok flag, which the base parser exposes through getIsOk.
			mIsOk = getBoolean(json, "ok");
			ArrayList<Row> rows = new ArrayList<Row>();
			JSONArray array = json.optJSONArray("rows");
			for (int i = 0; i < array.length(); i++) {
				Row row = new Row();
				// A row's name and id are the same string, and every row is top-level.
				row.name = row.id = array.optString(i);
				row.parendId = "";
				rows.add(row);
			}
			return rows;
		}
	}

	static class Groups extends BaseJsonParser<ArrayList<ExpandableData<Row, Row>>> {
		@Override
		public ArrayList<ExpandableData<Row, Row>> parseData(String data) {
			Parser rows = new Parser();
			ArrayList<ExpandableData<Row, Row>> groups = new ArrayList<ExpandableData<Row, Row>>();
			for (Row row : rows.parseData(data)) {
				ExpandableData<Row, Row> group = new ExpandableData<Row, Row>();
				group.key = row;
				group.child = new ArrayList<Row>();
				groups.add(group);
			}
			// Copies the ok flag that the row parser's parseData just set.
			mIsOk = rows.getIsOk();
			return groups;
		}
	}

	static abstract class Model<T> extends BaseListModel<T> {
		@Override
		protected String getUrl() {
			// mPageIndex comes from the base model, so each fetch asks for the page the model is
			// currently on.
			return "http://127.0.0.1:" + server.getAddress().getPort() + "/list?page=" + mPageIndex;
		}

		@Override
		protected boolean isCursorMode() {
			// Not cursor mode; paging goes by mPageIndex in the URL.
			return false;
		}
	}

	static class Rows extends MListView<Row> {
		Rows() {
			super(RuntimeEnvironment.getApplication());
		}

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
			return new Model<Row>() {
				@Override
				protected IParser<ArrayList<Row>> createParser() {
					return new Parser();
				}
			};
		}
	}

	@Test
	public void modelListLoadsPagesFromTheServerUntilABlankPage() throws Exception {
		// Two full pages of ten rows; a request for a third page gets no rows.
		pages = new String[] { "a0,a1,a2,a3,a4,a5,a6,a7,a8,a9", "b0,b1,b2,b3,b4,b5,b6,b7,b8,b9" };
		Rows list = Screen.show(new Rows());
		list.getFirstPage();
		Host.waitFor(() -> Host.texts(list).startsWith("a0\n"));
		Screen.drag(list, 100, 400, 100, 0);
		assertTrue(Host.texts(list), Host.texts(list).endsWith("正在加载更多…\n"));
		// Twenty rows means the second page was appended to the first, not swapped in for it.
		Host.waitFor(() -> list.getAdapterCount() == 20);
		Screen.drag(list, 100, 400, 100, 0);
		// The further drags reach the new bottom and fetch the blank third page, after which the
		// final footer follows b9.
		Screen.drag(list, 100, 400, 100, 0);
		Host.waitFor(() -> Host.texts(list).endsWith("b9\n已全部加载\n"));
		// A fresh first-page load starts again from page 0 and replaces the rows, leaving ten
		// instead of adding to twenty.
		list.getFirstPage();
		Host.waitFor(() -> Host.texts(list).startsWith("a0\n") && list.getAdapterCount() == 10);
	}

	static final String[] TWO_PAGES = { "a0,a1,a2,a3,a4,a5,a6,a7,a8,a9", "b0,b1,b2,b3,b4,b5,b6,b7,b8,b9" };

	/** Shows the first page, drags to the bottom for the second, then twice more for the blank third. */
	static void pageThrough(android.widget.AbsListView list, Runnable first, java.util.function.IntSupplier count) throws Exception {
		// Sets the shared pages array that the server handler reads on every request.
		pages = TWO_PAGES;
		Screen.show(list);
		first.run();
		Host.waitFor(() -> Host.texts(list).startsWith("a0\n"));
		Screen.drag(list, 100, 400, 100, 0);
		Host.waitFor(() -> count.getAsInt() == 20);
		Screen.drag(list, 100, 400, 100, 0);
		Screen.drag(list, 100, 400, 100, 0);
	}

	static class Grid extends MGridView<Row> {
		Grid() {
			super(RuntimeEnvironment.getApplication());
		}

		/**
		 * Exposes the inherited mIsLastPage flag, which the grid case waits on instead of a
		 * footer.
		 */
		boolean lastPage() {
			return mIsLastPage;
		}

		@Override
		protected int getListViewType() {
			return GRIDVIEW_TYPE_DATABINDING;
		}

		@Override
		protected IDataContext getDatabindingView(int position, Row data, int viewType) {
			return Screen.cell(getContext());
		}

		@Override
		protected BaseListModel<Row> createMode() {
			return new Model<Row>() {
				@Override
				protected IParser<ArrayList<Row>> createParser() {
					return new Parser();
				}
			};
		}
	}

	@Test
	public void modelGridLoadsPagesUntilABlankPage() throws Exception {
		Grid grid = new Grid();
		pageThrough(grid, grid::getFirstPage, grid::getAdapterCount);
		Host.waitFor(grid::lastPage);
	}

	@Test
	public void modelExpandableListLoadsGroupPagesUntilABlankPage() throws Exception {
		MExpandableListView<Row, Row> list = new MExpandableListView<Row, Row>(RuntimeEnvironment.getApplication()) {
			@Override
			protected int getListViewType() {
				return LISTVIEW_TYPE_DATABINDING;
			}

			@Override
			protected IDataContext getDatabindingGroupView(int position, Row group, int type) {
				return Screen.cell(getContext());
			}

			@Override
			protected BaseListModel<ExpandableData<Row, Row>> createMode() {
				return new Model<ExpandableData<Row, Row>>() {
					@Override
					protected IParser<ArrayList<ExpandableData<Row, Row>>> createParser() {
						return new Groups();
					}
				};
			}
		};
		// Counts groups, because each fetched row becomes a group with an empty child list.
		pageThrough(list, list::getFirstPage, () -> list.getGroupDataSource().size());
		Host.waitFor(() -> Host.texts(list).endsWith("b9\n已全部加载\n"));
	}

	@Test
	public void modelMultiExpandableListLoadsPagesUntilABlankPage() throws Exception {
		MMultiExpandableListView<Row> list = new MMultiExpandableListView<Row>(RuntimeEnvironment.getApplication()) {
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
				return new Model<Row>() {
					@Override
					protected IParser<ArrayList<Row>> createParser() {
						return new Parser();
					}
				};
			}
		};
		pageThrough(list, list::getFirstPage, list::getAdapterCount);
		Host.waitFor(() -> Host.texts(list).endsWith("b9\n已全部加载\n"));
	}
}
