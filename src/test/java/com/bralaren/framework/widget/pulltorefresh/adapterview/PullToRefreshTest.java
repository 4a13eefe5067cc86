/*
 * Runs the same pull gesture against four pull-to-refresh wrappers: a list, a grid, an expandable
 * list and a multi-level list. Each wrapper builds its inner view as an anonymous subclass that
 * binds rows to Screen.cell views. That subclass answers getFirstPage through serve, which counts
 * the request and posts the new data on the view 1.5 s later. pullRefreshes drags the view and
 * checks the refreshing state and the single request. It then runs the main looper past the delay
 * and checks that the header has closed and the new row shows.
 */
package com.bralaren.framework.widget.pulltorefresh.adapterview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.data.MultiExpandableData;
import com.bralaren.framework.widget.Screen;
import com.bralaren.framework.widget.adapterview.MExpandableListView;
import com.bralaren.framework.widget.adapterview.MGridView;
import com.bralaren.framework.widget.adapterview.MListView;
import com.bralaren.framework.widget.adapterview.MMultiExpandableListView;
import com.bralaren.framework.widget.pulltorefresh.PullToRefreshBase;
import com.cyriren.Host;

/** A finger drags each list down past the header: refreshing, the first page loads, the header closes. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {
	/**
	 * Counts first-page requests. pullRefreshes resets it after the view is shown, so only the
	 * request caused by the drag is counted. It is static so that the anonymous inner views can
	 * reach it through serve.
	 */
	static int firstPages;

	public static class Row extends MultiExpandableData {
		public String name;

		/**
		 * The name doubles as the id, so rows are told apart by their names.
		 */
		Row(String name) {
			this.name = name;
			this.id = name;
			this.parendId = "";
		}
	}

	/**
	 * Called with no names it returns an empty list, which Groups uses as the children of its only
	 * group.
	 */
	static ArrayList<Row> rows(String... names) {
		ArrayList<Row> rows = new ArrayList<Row>();
		for (String name : names) {
			rows.add(new Row(name));
		}
		return rows;
	}

	/** The first page is served 1.5 s after it is asked for. */
	static void serve(View list, Runnable show) {
		// The count rises before the answer is posted, so the test sees the request while the
		// answer is still pending.
		firstPages++;
		// Posting on the view ties the delay to the main looper's clock, which the test moves
		// forward with ShadowLooper instead of waiting in real time.
		list.postDelayed(show, 1500);
	}

	static void pullRefreshes(PullToRefreshBase<?> view) {
		// The view is shown before the counter is reset, so any request made while showing it is
		// not counted.
		Screen.show(view);
		firstPages = 0;
		// A drag at x = 100 from y = 20 down to y = 300, 280 pixels long, pulls the header out.
		Screen.drag(view, 100, 20, 100, 300);
		assertTrue(view.isRefreshing());
		// The header's refreshing text must be the first line of everything the view shows; on
		// failure the message gives all the texts.
		assertTrue(Host.texts(view), Host.texts(view).startsWith("正在刷新…\n"));
		// Exactly one request: the pull asks for the first page once.
		assertEquals(1, firstPages);
		// Three seconds of looper time run the answer posted 1.5 s after the request, which sets
		// the data and ends loading.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertFalse(view.isRefreshing());
		assertEquals(0, view.getScrollY());
		// Once loading has ended, the header is scrolled back to 0 and its text is followed by the
		// row "fresh" from the new data.
		assertTrue(Host.texts(view), Host.texts(view).startsWith("下拉刷新\nfresh\n"));
	}

	static class List extends PullToRefreshListView<Row> {
		List() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		protected MListView<Row> createMListView(Context context, AttributeSet attrs) {
			// The inner list binds each row to a Screen.cell view. In getFirstPage it keeps the
			// base behaviour through super and adds only the delayed answer.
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
				public void getFirstPage() {
					super.getFirstPage();
					serve(this, () -> {
						setDataSource(rows("fresh"));
						onEndLoad(false);
					});
				}
			};
		}
	}

	@Test
	public void pullRefreshesAList() {
		pullRefreshes(new List());
	}

	static class Grid extends PullToRefreshGridView<Row> {
		Grid() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		protected MGridView<Row> createMGridView(Context context, AttributeSet attrs) {
			// The same arrangement as List, for a grid.
			return new InternalGridView(context) {
				@Override
				protected int getListViewType() {
					return GRIDVIEW_TYPE_DATABINDING;
				}

				@Override
				protected IDataContext getDatabindingView(int position, Row data, int viewType) {
					return Screen.cell(getContext());
				}

				@Override
				public void getFirstPage() {
					super.getFirstPage();
					serve(this, () -> {
						setDataSource(rows("fresh"));
						onEndLoad(false);
					});
				}
			};
		}
	}

	@Test
	public void pullRefreshesAGrid() {
		pullRefreshes(new Grid());
	}

	static class Groups extends PullToRefreshExpandableListView<Row, Row> {
		Groups() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		protected MExpandableListView<Row, Row> createMExpandableListView(Context context, AttributeSet attrs) {
			// The expandable list binds groups, not plain rows, to Screen.cell views; its first
			// page carries a children list as well.
			return new InternalExpandableListView(context) {
				@Override
				protected int getListViewType() {
					return LISTVIEW_TYPE_DATABINDING;
				}

				@Override
				protected IDataContext getDatabindingGroupView(int position, Row data, int viewType) {
					return Screen.cell(getContext());
				}

				@Override
				public void getFirstPage() {
					super.getFirstPage();
					serve(this, () -> {
						// One children entry, an empty row list, for the single group "fresh".
						ArrayList<ArrayList<Row>> children = new ArrayList<ArrayList<Row>>();
						children.add(rows());
						setDataSource(rows("fresh"), children);
						onEndLoad(false);
					});
				}
			};
		}
	}

	@Test
	public void pullRefreshesAnExpandableList() {
		pullRefreshes(new Groups());
	}

	static class Tree extends PullToRefreshMultiExpandableListView<Row> {
		Tree() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		protected MMultiExpandableListView<Row> createMListView(Context context, AttributeSet attrs) {
			// The same arrangement as List, for the multi-level list.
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
				public void getFirstPage() {
					super.getFirstPage();
					serve(this, () -> {
						setDataSource(rows("fresh"));
						onEndLoad(false);
					});
				}
			};
		}
	}

	@Test
	public void pullRefreshesATree() {
		pullRefreshes(new Tree());
	}
}
