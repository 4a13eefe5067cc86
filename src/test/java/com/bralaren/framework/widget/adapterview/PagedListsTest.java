/*
 * Exercises paging in several list kinds: a plain list, a two-column grid, a group list, a tree
 * and a horizontal strip. The paged subclasses override getNextPage to append rows and then call
 * onEndLoad(true); most do this from a one-second post. The checks drag the view upward with
 * Screen.drag and read its visible texts to find the LOADING footer, the appended rows and then
 * the ALL footer. Posted work runs only when the main looper is idled, which later() does for two
 * seconds. The last case checks the scroll-edge answers of a framework expandable list placed
 * below another view.
 */
package com.bralaren.framework.widget.adapterview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.data.MultiExpandableData;
import com.bralaren.framework.widget.Screen;
import com.bralaren.framework.widget.base.MTextView;
import com.cyriren.Host;

@RunWith(RobolectricTestRunner.class)
public class PagedListsTest {
	/**
	 * Footer texts matched against the visible texts: LOADING while a page is awaited, ALL once
	 * paging has ended.
	 */
	static final String LOADING = "正在加载更多…", ALL = "已全部加载";

	public static class Row extends MultiExpandableData {
		public String name;

		/**
		 * parendId holds the parent's id, and the empty string marks a top-level row, as the tree
		 * case relies on.
		 */
		Row(String name, String id, String parent) {
			this.name = name;
			this.id = id;
			this.parendId = parent;
		}
	}

	/**
	 * Makes n top-level rows whose name and id are the prefix plus the index; page("a", 3) gives
	 * a0, a1 and a2.
	 */
	static ArrayList<Row> page(String prefix, int n) {
		ArrayList<Row> rows = new ArrayList<Row>();
		for (int i = 0; i < n; i++) {
			rows.add(new Row(prefix + i, prefix + i, ""));
		}
		return rows;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void later() {
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** A list whose next page, the last, comes one second after it is asked for. */
	static class PagedList extends MListView<Row> {
		/**
		 * Counts next-page requests; the check expects exactly one.
		 */
		int asked;

		PagedList() {
			super(context());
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
		public void getNextPage() {
			super.getNextPage();
			asked++;
			// The reply lands only after the looper is idled past one second, so the first drag
			// still sees the LOADING footer.
			postDelayed(new Runnable() {
				public void run() {
					getDataSource().addAll(page("b", 3));
					notifyDataSetChanged();
					onEndLoad(true);
				}
			}, 1000);
		}
	}

	@Test
	public void pagedListLoadsTheNextPageAtTheBottomThenSaysAllLoaded() {
		PagedList list = Screen.show(new PagedList());
		// Twelve 60-pixel rows; a11, the last, stays hidden until the list is dragged.
		list.setDataSource(page("a", 12));
		ShadowLooper.idleMainLooper();
		assertFalse(Host.texts(list).contains("a11"));
		Screen.drag(list, 100, 400, 100, 0);
		// The drag reaches the bottom and triggers getNextPage, so the footer follows the last row
		// directly.
		assertTrue(Host.texts(list), Host.texts(list).contains("a11\n" + LOADING));
		later();
		Screen.drag(list, 100, 400, 100, 0);
		// After the second page, b0 to b2, the footer reads ALL and no further request is made.
		assertTrue(Host.texts(list), Host.texts(list).endsWith("b2\n" + ALL + "\n"));
		assertEquals(1, list.asked);
	}

	static class PagedGrid extends MGridView<Row> {
		int asked;

		PagedGrid() {
			super(context());
			setNumColumns(2);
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
		public void getNextPage() {
			super.getNextPage();
			asked++;
			// Appends without a delay, so the page is already in place when the drag ends.
			getDataSource().addAll(page("b", 2));
			notifyDataSetChanged();
			onEndLoad(true);
		}
	}

	@Test
	public void pagedGridLoadsTheNextPageAtTheBottomOnce() {
		PagedGrid grid = Screen.show(new PagedGrid());
		grid.setDataSource(page("a", 24));
		ShadowLooper.idleMainLooper();
		Screen.drag(grid, 100, 400, 100, 0);
		Screen.drag(grid, 100, 400, 100, 0);
		Screen.drag(grid, 100, 400, 100, 0);
		// Three drags but only one request, because the grid stops asking once onEndLoad(true) has
		// run.
		assertTrue(Host.texts(grid), Host.texts(grid).endsWith("b0\nb1\n"));
		assertEquals(1, grid.asked);
	}

	static class PagedGroups extends MExpandableListView<Row, Row> {
		PagedGroups() {
			super(context());
		}

		@Override
		protected int getListViewType() {
			return LISTVIEW_TYPE_DATABINDING;
		}

		@Override
		protected IDataContext getDatabindingGroupView(int groupPosition, Row entity, int groupType) {
			return Screen.cell(getContext());
		}

		@Override
		protected IDataContext getDatabindingChildrenView(int groupPosition, int childPosition, Row group, Row child, int childType) {
			return Screen.cell(getContext());
		}

		@Override
		public void getNextPage() {
			super.getNextPage();
			postDelayed(new Runnable() {
				public void run() {
					addGroupData(new Row("g9", "g9", ""));
					onEndLoad(true);
				}
			}, 1000);
		}
	}

	@Test
	public void expandableListOpensAGroupAndLoadsTheNextPage() {
		PagedGroups list = Screen.show(new PagedGroups());
		ArrayList<ArrayList<Row>> children = new ArrayList<ArrayList<Row>>();
		for (int i = 0; i < 6; i++) {
			children.add(page("c" + i + "-", 2));
		}
		list.setDataSource(page("g", 6), children);
		ShadowLooper.idleMainLooper();
		// Tapping the second group expands it, so its children c1-0 and c1-1 appear right below
		// it.
		Screen.tap(list.getChildAt(1));
		assertTrue(Host.texts(list), Host.texts(list).startsWith("g0\ng1\nc1-0\nc1-1\ng2\n"));
		Screen.drag(list, 100, 400, 100, 0);
		assertTrue(Host.texts(list), Host.texts(list).endsWith("g5\n" + LOADING + "\n"));
		later();
		Screen.drag(list, 100, 400, 100, 0);
		assertTrue(Host.texts(list), Host.texts(list).endsWith("g5\ng9\n" + ALL + "\n"));
	}

	static class Tree extends MMultiExpandableListView<Row> {
		Tree() {
			super(context());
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
		public void getNextPage() {
			super.getNextPage();
			postDelayed(new Runnable() {
				public void run() {
					getDataSource().addAll(page("n", 1));
					notifyDataSetChanged();
					onEndLoad(true);
				}
			}, 1000);
		}
	}

	@Test
	public void treeOpensAndClosesBranchesAndLoadsTheNextPage() {
		Tree tree = Screen.show(new Tree());
		ArrayList<Row> rows = page("r", 8);
		// leaf hangs under twig, and twig hangs under r0, which forms a three-level branch; both
		// rows show only when their parents are open.
		rows.add(new Row("leaf", "leaf", "twig"));
		rows.add(new Row("twig", "twig", "r0"));
		tree.setDataSource(rows);
		ShadowLooper.idleMainLooper();
		// The first tap opens r0 and puts twig at index 1; the second tap opens twig to show leaf.
		Screen.tap(tree.getChildAt(0));
		Screen.tap(tree.getChildAt(1));
		assertTrue(Host.texts(tree), Host.texts(tree).startsWith("r0\ntwig\nleaf\nr1\n"));
		// Closing r0 hides its whole branch, including the still-open twig.
		Screen.tap(tree.getChildAt(0));
		assertTrue(Host.texts(tree), Host.texts(tree).startsWith("r0\nr1\n"));
		Screen.drag(tree, 100, 400, 100, 0);
		assertTrue(Host.texts(tree), Host.texts(tree).endsWith("r7\n" + LOADING + "\n"));
		later();
		Screen.drag(tree, 100, 400, 100, 0);
		assertTrue(Host.texts(tree), Host.texts(tree).endsWith("r7\nn0\n" + ALL + "\n"));
	}

	static class Strip extends MHorizontalListView<Row> {
		Strip() {
			super(context());
		}

		@Override
		protected int getListViewType() {
			return LISTVIEW_TYPE_DATABINDING;
		}

		@Override
		protected IDataContext getDatabindingView(int position, Row data, int viewType) {
			MTextView text = (MTextView) Screen.cell(getContext());
			// The fixed 100-pixel width sets the strip's cell size; four cells are visible at
			// rest, as the first check shows.
			text.setWidth(100);
			return text;
		}
	}

	@Test
	public void horizontalListShowsLaterItemsWhenDraggedLeft() {
		Strip strip = Screen.show(new Strip());
		strip.setDataSource(page("h", 10));
		ShadowLooper.idleMainLooper();
		assertEquals("h0\nh1\nh2\nh3\n", Host.texts(strip));
		// A 250-pixel leftward drag, two and a half cells, leaves h2 as the first listed cell.
		Screen.drag(strip, 300, 30, 50, 30);
		assertEquals("h2\nh3\nh4\nh5\n", Host.texts(strip));
		// Dragging right brings the strip back to h0 at its start.
		Screen.drag(strip, 20, 30, 300, 30);
		assertEquals("h0\nh1\nh2\nh3\n", Host.texts(strip));
	}

	@Test
	public void expandableListBelowOtherViewsTellsItsTopAndBottom() {
		LinearLayout screen = new LinearLayout(context());
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.addView(new View(context()), new LinearLayout.LayoutParams(-1, 100));
		com.bralaren.framework.widget.base.MExpandableListView list = new com.bralaren.framework.widget.base.MExpandableListView(context());
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> children = new ArrayList<List<Map<String, String>>>();
		for (int i = 0; i < 6; i++) {
			groups.add(Collections.singletonMap("n", "g" + i));
			children.add(new ArrayList<Map<String, String>>());
		}
		String[] from = { "n" };
		int[] to = { android.R.id.text1 };
		list.setAdapter(new SimpleExpandableListAdapter(context(), groups, android.R.layout.simple_list_item_1, from, to,
				children, android.R.layout.simple_list_item_1, from, to));
		screen.addView(list, new LinearLayout.LayoutParams(-1, 1000));
		Screen.show(screen);
		// the last group half cut off at the list's foot
		list.getLayoutParams().height = list.getChildAt(5).getTop() + list.getChildAt(5).getHeight() / 2;
		list.requestLayout();
		ShadowLooper.idleMainLooper();
		// The list sits 100 pixels down in its window; position 5 is cut off, so the list reports
		// its top edge but not its bottom.
		assertEquals(5, list.getLastVisiblePosition());
		assertTrue(list.isScrollAtTop());
		assertFalse(list.isScrollAtBottom());
	}
}
