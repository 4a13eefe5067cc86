/*
 * Builds an MPopupMenu from two items and shows it under an anchor view. It checks the listed
 * rows, the icons on the second row, and that picking a row reports its index and closes the menu.
 * MDropdownListTest reuses the rows helper.
 */
package com.bralaren.framework.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralaren.framework.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MPopupMenuTest {

	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row is either the TextView itself or a layout holding one with id tvcontent, so
			// rows can read both kinds of popup.
			TextView text = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.tvcontent);
			sb.append(text.getText()).append('|');
		}
		return sb.toString();
	}

	@Test
	public void pickAnItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		activity.setContentView(anchor);
		final List<Integer> picked = new ArrayList<Integer>();
		// Share gets two drawable ids, which show up as its left and right compound drawables.
		MPopupMenu menu = new MPopupMenu.MenuBuilder(activity)
				.setDataSource(new ArrayList<MPopupMenu.MenuItem>(Arrays.asList(new MPopupMenu.MenuItem("Copy"),
						new MPopupMenu.MenuItem("Share", R.drawable.icon_clear, R.drawable.icon_arrow_d))))
				.setMenuItemClickListener(new MPopupMenu.IMenuItemClickListener() {
					public void onItemClick(View v, int idx) {
						picked.add(idx);
					}
				}).create();
		menu.showAsDropDown(anchor);
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) menu.getContentView();
		assertEquals("Copy|Share|", rows(list));
		TextView share = (TextView) list.getChildAt(1).findViewById(R.id.tvcontent);
		// Compound drawables are ordered left, top, right, bottom, so indexes 0 and 2 are left and
		// right.
		assertNotNull(share.getCompoundDrawables()[0]);
		assertNotNull(share.getCompoundDrawables()[2]);

		// Picking row 1 reports index 1 and dismisses the menu.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("[1]", picked.toString());
		assertFalse(menu.isShowing());
	}
}
