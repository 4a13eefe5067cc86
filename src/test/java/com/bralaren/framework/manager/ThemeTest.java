/*
 * Switches the app theme by writing the "apptheme" preference, then checks what follows. A freshly
 * built ErrorView takes its description color from the night resources, and ThemeHelper returns a
 * resource's night_ counterpart when one exists and the id unchanged otherwise. A minimal
 * BaseAdapter subclass records the themeChanged flag its getView receives for new rows, reused
 * rows and a foreign view.
 */
package com.bralaren.framework.manager;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bralaren.framework.data.adapter.BaseAdapter;
import com.bralaren.framework.utils.PreferenceUtils;
import com.cyriren.AppTheme;
import com.cyriren.R;
import com.cyriren.widget.ErrorView;

@RunWith(RobolectricTestRunner.class)
public class ThemeTest {

	/** A list adapter as the framework's subclasses write one: restyles a row only when told. */
	static class Rows extends BaseAdapter {
		/**
		 * One entry per getView call, in call order.
		 */
		final List<Boolean> flags = new ArrayList<Boolean>();

		public int getCount() { return 1; }
		public Object getItem(int position) { return null; }
		public long getItemId(int position) { return position; }

		@Override
		protected View getView(int position, View convertView, ViewGroup parent, boolean themeChanged) {
			flags.add(themeChanged);
			if (convertView == null) {
				convertView = new View(parent.getContext());
				// Rows built here carry a holder tag. The untagged TextView passed last in the
				// second test comes back with themeChanged true.
				convertView.setTag(new BaseHolder() { });
			}
			return convertView;
		}
	}

	private static void switchTheme(String theme) {
		PreferenceUtils.putString("apptheme", theme);
	}

	private static int descColor() {
		// A new view on each call, so the color is the one the current theme gives at
		// construction.
		ErrorView view = new ErrorView(RuntimeEnvironment.getApplication());
		return ((TextView) view.findViewById(R.id.errorview_desc)).getCurrentTextColor();
	}

	@Test
	public void theNightThemeGivesWidgetsTheirNightResources() {
		assertEquals(AppTheme.DEFAULT, ThemeManager.get().getTheme());
		assertEquals(Color.parseColor("#666666"), descColor());

		switchTheme(AppTheme.NIGHT);
		assertEquals(Color.parseColor("#AAAAAA"), descColor());
		// This color has a night_ counterpart and maps to it. widget_mdialog_fg and the drawable
		// looked up by type and name come back as the same id.
		assertEquals(R.color.night_widget_errorview_desc, ThemeHelper.getResourceID(R.color.widget_errorview_desc));
		assertEquals(R.color.widget_mdialog_fg, ThemeHelper.getResourceID(R.color.widget_mdialog_fg));
		assertEquals(R.drawable.postline_bg0, ThemeHelper.getResourceID("drawable", "postline_bg0"));
	}

	@Test
	public void aReusedRowIsRestyledOnlyAfterTheThemeChanged() {
		Rows rows = new Rows();
		ViewGroup parent = new FrameLayout(RuntimeEnvironment.getApplication());
		View row = rows.getView(0, null, parent);
		rows.getView(0, row, parent);
		rows.getView(0, row, parent);
		switchTheme(AppTheme.NIGHT);
		rows.getView(0, row, parent);
		rows.getView(0, row, parent);
		rows.getView(0, new TextView(parent.getContext()), parent);

		assertEquals(true, rows.flags.get(0));
		// Entries 2 to 5 are the last reuse before the switch (false), the first reuse after it
		// (true), the next reuse (false) and the untagged TextView (true). Entry 1 is not checked.
		assertEquals("[false, true, false, true]", rows.flags.subList(2, 6).toString());
	}
}
