/*
 * Binds 30 items, every fifth one a heading, into a ListView through two adapter kinds, each asked
 * for two view types. After the list is shown and dragged up, the test checks the visible row
 * texts. It also checks that fewer new rows were built during the drag than are on screen, which
 * means rows that scrolled off were rebound to new items. One adapter builds an MLinearLayout row
 * that sets its text in onApplyData; the other builds an MTextView whose text comes from a binding
 * expression.
 */
package com.bralaren.framework.data.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.data.IListItem;
import com.bralaren.framework.widget.Screen;
import com.bralaren.framework.widget.base.MTextView;
import com.bralaren.framework.widget.layoutview.ILayoutView;
import com.bralaren.framework.widget.layoutview.MLinearLayout;
import com.cyriren.Host;

/** Rows of a scrolling list built and bound by LayoutViewAdapter and DataBindingAdapter, recycled views bound anew. */
@RunWith(RobolectricTestRunner.class)
public class RowAdaptersTest {
	/**
	 * Counts rows built by either adapter; show resets it after the first layout, so only rows
	 * made during the drag are counted.
	 */
	static int made;

	public static class Item implements IListItem {
		public String name;
		int type;

		Item(String name, int type) {
			this.name = name;
			this.type = type;
		}

		@Override
		public int getItemViewType() {
			return type;
		}
	}

	/** Every fifth item is a heading (view type 1). */
	static ArrayList<Item> items() {
		ArrayList<Item> items = new ArrayList<Item>();
		for (int i = 0; i < 30; i++) {
			// For example, i = 10 gives a heading, shown as "I10", while i = 11 is a plain row.
			items.add(new Item("i" + i, i % 5 == 0 ? 1 : 0));
		}
		return items;
	}

	static ListView show(ILayoutViewAdapter<Item> adapter) {
		adapter.setDataSource(items());
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(adapter);
		Screen.show(list);
		// Reset after the first layout so the rows that first fill the screen are not counted.
		made = 0;
		// Drags from y = 400 to y = 0, after which the assertions expect items i6 to i13 on
		// screen.
		Screen.drag(list, 100, 400, 100, 0);
		return list;
	}

	/** A row that shows its item's name, in capitals for a heading. */
	static class ItemRow extends MLinearLayout<Item> {
		TextView mName;

		ItemRow(Context context) {
			super(context);
		}

		@Override
		protected void seContentView() {
			// A width of -1 means MATCH_PARENT, and the fixed 60 px height makes the number of
			// rows on screen the same for both adapters.
			addView(new TextView(mContext), -1, 60);
		}

		@Override
		protected int getLayoutResId() {
			return 0;
		}

		@Override
		protected void onFindView() {
			mName = (TextView) getChildAt(0);
		}

		@Override
		protected void onBindListener() {
		}

		@Override
		protected void onApplyData() {
			String name = mDataItem.name;
			// Headings are upper-cased, so "i10" shows as "I10".
			mName.setText(mDataItem.type == 1 ? name.toUpperCase() : name);
		}

		@Override
		public void onApplyTheme(String theme) {
		}
	}

	@Test
	public void layoutViewAdapterBindsItsRowsWhileScrolling() {
		ListView list = show(new LayoutViewAdapter<Item>(RuntimeEnvironment.getApplication()) {
			@Override
			public int getViewTypeCount() {
				// Must cover both item types 0 and 1 so that the ListView keeps a separate pool of
				// recycled views for each.
				return 2;
			}

			@Override
			protected int getLayoutResId(int position, Item data, int type) {
				return 0;
			}

			@Override
			protected ILayoutView<Item> getLayoutView(int position, Item data, int type) {
				made++;
				return new ItemRow(RuntimeEnvironment.getApplication());
			}
		});
		assertEquals("i6\ni7\ni8\ni9\nI10\ni11\ni12\ni13\n", Host.texts(list));
		// Eight rows are visible, so fewer than eight built means at least one recycled view was
		// bound to a new item.
		assertTrue(made < 8);
	}

	@Test
	public void dataBindingAdapterBindsItsRowsWhileScrolling() {
		ListView list = show(new DataBindingAdapter<Item>(RuntimeEnvironment.getApplication()) {
			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			protected int getLayoutResId(int position, Item data, int type) {
				return 0;
			}

			@Override
			protected IDataContext getDatabindingView(int position, Item data, int type) {
				made++;
				MTextView text = new MTextView(RuntimeEnvironment.getApplication());
				// A heading row binds "name.toUpperCase", giving the same "I10" that ItemRow
				// produces.
				text.setBindingValue(2, type == 1 ? "name.toUpperCase" : "name");
				// Matches ItemRow's 60 px so the same rows fit on screen.
				text.setHeight(60);
				return text;
			}
		});
		assertEquals("i6\ni7\ni8\ni9\nI10\ni11\ni12\ni13\n", Host.texts(list));
		assertTrue(made < 8);
	}
}
