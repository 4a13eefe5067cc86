/*
 * Checks that MWrappedLayout places its children in rows that wrap at the available width, with
 * gravity applied to each row and to each child within its row. Each test adds fixed-size children
 * through child, runs one measure and layout pass through layOut, and reads the children's edges.
 */
package com.bralaren.framework.widget.layoutview;

import static org.junit.Assert.assertEquals;

import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MWrappedLayoutTest {

	/**
	 * JUnit makes a new instance for each test, so children, padding and gravity set by one test
	 * don't reach another.
	 */
	private final MWrappedLayout layout = new MWrappedLayout(RuntimeEnvironment.getApplication());

	/**
	 * A View with no content has no size of its own, so its minimum width and height give it the
	 * size the assertions count with. Children are added in call order, which is the order the
	 * layout places them in.
	 */
	private View child(int w, int h) {
		View v = new View(layout.getContext());
		v.setMinimumWidth(w);
		v.setMinimumHeight(h);
		layout.addView(v);
		return v;
	}

	/**
	 * Measures at exactly the given width but with an unspecified height, so the layout's height
	 * comes from its own rows; then lays it out from the origin at that measured height.
	 */
	private void layOut(int width) {
		layout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout.layout(0, 0, width, layout.getMeasuredHeight());
	}

	@Test
	public void childrenFlowOntoTheNextLine() {
		// Two 40-wide children plus the gap fill 90 of 100 pixels, and the third would end at 140,
		// so it starts a new row. The asserted b.left of 50 and c.top of 30 show a 10-pixel gap
		// both along and between rows, and the height 50 is 20 + 10 + 20.
		View a = child(40, 20), b = child(40, 20), c = child(40, 20);
		layOut(100);
		assertEquals(0, a.getLeft());
		assertEquals(50, b.getLeft());
		assertEquals(0, b.getTop());
		assertEquals(0, c.getLeft());
		assertEquals(30, c.getTop());
		assertEquals(50, layout.getMeasuredHeight());
	}

	@Test
	public void gravityPlacesEachLineAndChild() {
		layout.setHorizontalGravity(Gravity.CENTER);
		layout.setVerticalGravity(Gravity.BOTTOM);
		layout.setPadding(10, 0, 10, 0);
		// Inside the 10-pixel padding 100 pixels remain: a and b take 40 + 10 + 40 = 90, so c (60
		// wide) goes to row two. Centred, row one starts at 10 + (100 - 90) / 2 = 15, which puts b
		// at 65. Bottom gravity puts the 20-high a at 40 - 20 = 20 in the 40-high row. Row two
		// starts at 40 + 10 = 50, and c is centred at 10 + (100 - 60) / 2 = 30.
		View a = child(40, 20), b = child(40, 40), c = child(60, 10);
		layOut(120);
		assertEquals(15, a.getLeft());
		assertEquals(20, a.getTop());
		assertEquals(65, b.getLeft());
		assertEquals(0, b.getTop());
		assertEquals(30, c.getLeft());
		assertEquals(50, c.getTop());

		// Right gravity makes each row end at the padding: row one starts at 10 + 100 - 90 = 20,
		// and c starts at 10 + 100 - 60 = 50.
		layout.setHorizontalGravity(Gravity.RIGHT);
		layOut(120);
		assertEquals(20, a.getLeft());
		assertEquals(50, c.getLeft());
	}
}
