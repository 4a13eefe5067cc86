/*
 * Checks that the page-dot view, given three pages with the second current, draws three circles
 * centred in a 300x40 box, the current one larger. The check reads back Robolectric's record of
 * the circle calls made on the canvas.
 */
package com.cyriren.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class HNavigateTest {

	@Test
	public void drawsADotPerPageCentredWithTheCurrentOneLarger() {
		HNavigate dots = new HNavigate(RuntimeEnvironment.getApplication());
		// The larger dot is the second of three, so the current page given as 2 counts from 1.
		dots.setDatas(3, 2);
		dots.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		dots.layout(0, 0, 300, 40);
		Canvas canvas = new Canvas();
		dots.draw(canvas);
		// radii 4, 5, 4 and 15 px between: 56 px wide, from x = 122
		ShadowCanvas drawn = shadowOf(canvas);
		assertEquals(3, drawn.getCirclePaintHistoryCount());
		// The centres follow from the widths: 122 + 4 = 126, then 126 + 4 + 15 + 5 = 150, then 150
		// + 5 + 15 + 4 = 174. The y centre is half of the 40 px height.
		float[][] dot = { { 126, 4 }, { 150, 5 }, { 174, 4 } };
		for (int i = 0; i < 3; i++) {
			ShadowCanvas.CirclePaintHistoryEvent circle = drawn.getDrawnCircle(i);
			assertEquals(dot[i][0], circle.centerX, 0.5f);
			assertEquals(20, circle.centerY, 0.5f);
			assertEquals(dot[i][1], circle.radius, 0.5f);
		}
	}
}
