/*
 * Checks MDropdownList, a text view that opens a popup list of entries with a key and a label.
 * Setting the current key shows its label and fires the change listener, picking a row closes the
 * popup and updates key and text, and a null key clears the selection. The second test sets a
 * default key from XML before there is any data, and picks an entry whose key is null.
 */
package com.bralaren.framework.widget.dialog;

import static com.bralaren.framework.widget.dialog.MPopupMenuTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import com.bralaren.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MDropdownListTest {

	@Test
	public void pickChangesTheCurrentKey() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MDropdownList dropdown = new MDropdownList(activity);
		activity.setContentView(dropdown);
		ArrayList<MDropdownList.DropdownEntity> data = new ArrayList<MDropdownList.DropdownEntity>();
		// DropdownEntity is an inner class, so each entry is created through the dropdown
		// instance.
		data.add(dropdown.new DropdownEntity("a", "Apple"));
		data.add(dropdown.new DropdownEntity("b", "Banana"));
		dropdown.setDataSource(data);
		final List<String> changes = new ArrayList<String>();
		dropdown.setOnSelectedItemChangedListener(new MDropdownList.IDropdownlist() {
			public void onSelectedItemChanged(int position, MDropdownList.DropdownEntity current) {
				changes.add(position + (current == null ? "" : current.key));
			}
		});
		// a matches position 0 and fires 0a. x matches no entry, fires nothing and leaves Apple
		// shown.
		dropdown.setCurrentKey("a");
		dropdown.setCurrentKey("x");
		assertEquals("Apple", dropdown.getText().toString());
		ShadowLooper.idleMainLooper();

		dropdown.performClick();
		ShadowLooper.idleMainLooper();
		// The popup is taken as the latest PopupWindow the application opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		assertEquals("Apple|Banana|", rows(list));
		// Clicking row 1 selects Banana, fires 1b and dismisses the popup.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("b", dropdown.getCurrentKey());
		assertEquals("Banana", dropdown.getText().toString());

		// A null key fires position -1 with no entry.
		dropdown.setCurrentKey(null);
		assertEquals("[0a, 1b, -1]", changes.toString());
	}

	@Test
	public void keyFromXmlBeforeAnyDataAndAnEntryWithoutKey() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MDropdownList dropdown = new MDropdownList(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.DefaultKey, "a").build());
		activity.setContentView(dropdown);
		dropdown.hideListViewDivider();
		// Opening the list before any data exists must not fail. The popup is then dismissed.
		dropdown.performClick();
		ShadowLooper.idleMainLooper();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.dismiss();

		ArrayList<MDropdownList.DropdownEntity> data = new ArrayList<MDropdownList.DropdownEntity>();
		data.add(dropdown.new DropdownEntity(null, "Any"));
		data.add(dropdown.new DropdownEntity("a", "Apple"));
		dropdown.setDataSource(data);
		dropdown.performClick();
		ShadowLooper.idleMainLooper();
		// The second open reuses the same PopupWindow object, which now lists the new data.
		ListView list = (ListView) popup.getContentView();
		assertEquals("Any|Apple|", rows(list));
		// An entry with a null key can be picked. The current key becomes null and its label is
		// shown.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNull(dropdown.getCurrentKey());
		assertEquals("Any", dropdown.getText().toString());
	}
}
