/*
 * Measures, lays out and draws PieChart with three slices of weight 1, 1 and 2, and checks the
 * recorded circle, arc and text events. One test sets the ring and the radius from XML and hides
 * the titles. The other uses the defaults to check where titles fall, and that a chart first drawn
 * in a too-small view recovers when drawn larger.
 */
package com.bralaren.framework.widget.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import com.bralaren.framework.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class PieChartTest {

	private static ShadowCanvas draw(PieChart chart, int width, int height) {
		// Weights 1, 1 and 2 out of a total of 4 give a quarter, a quarter and a half.
		chart.setDatas(Arrays.asList(new PieChart.ChartEntry(1, Color.RED, "one", ""),
				new PieChart.ChartEntry(1, Color.GREEN, "two", ""), new PieChart.ChartEntry(2, Color.BLUE, "three", "")));
		// The sizes are exact, so draw works on exactly width x height.
		chart.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		chart.layout(0, 0, width, height);
		Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		return shadowOf(canvas);
	}

	@Test
	public void drawsSlicesInsideTheRingSetInXml() {
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.piechart_roundcolor, "#ff00ff")
				.addAttribute(R.attr.piechart_roundwidth, "4px")
				.addAttribute(R.attr.piechart_radiuswidth, "50px")
				.addAttribute(R.attr.piechart_title_size, "20px")
				.addAttribute(R.attr.piechart_title_is_displayable, "false").build();
		PieChart chart = new PieChart(RuntimeEnvironment.getApplication(), attrs);
		// With both axes unspecified, the chart sizes itself from the XML values: 2 * (50 radius +
		// 4 ring) = 108.
		chart.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		assertEquals(108, chart.getMeasuredWidth());
		assertEquals(108, chart.getMeasuredHeight());

		ShadowCanvas canvas = draw(chart, 108, 108);
		ShadowCanvas.CirclePaintHistoryEvent ring = canvas.getDrawnCircle(0);
		// The ring radius of 52 is the 50 px pie radius plus half of the 4 px ring width.
		assertEquals(52f, ring.radius, 0f);
		assertEquals(0xffff00ff, ring.paint.getColor());
		// each slice filled, then outlined: from 12 o'clock, 90 + 90 + 180 degrees
		assertEquals(6, canvas.getArcPaintHistoryCount());
		StringBuilder arcs = new StringBuilder();
		// The even arc events are the fills. Each spans the 100 px pie diameter, and they start at
		// -90, 0 and 90, measured from 12 o'clock.
		for (int i = 0; i < 6; i += 2) {
			ShadowCanvas.ArcPaintHistoryEvent arc = canvas.getDrawnArc(i);
			arcs.append((int) arc.startAngle).append('+').append((int) arc.sweepAngle).append(' ');
			assertEquals(100f, arc.oval.width(), 0f);
		}
		assertEquals("-90+90 0+90 90+180", arcs.toString().trim());
		assertEquals(Color.BLUE, canvas.getDrawnArc(4).paint.getColor());
		assertEquals(0, canvas.getTextHistoryCount());
	}

	@Test
	public void titlesSitBesideTheirSlices() {
		PieChart chart = new PieChart(RuntimeEnvironment.getApplication());
		ShadowCanvas canvas = draw(chart, 400, 300);
		ShadowCanvas.CirclePaintHistoryEvent ring = canvas.getDrawnCircle(0);
		// In a 400 x 300 view the radius stays below 150, half the height.
		assertTrue(ring.radius < 150);
		assertEquals(3, canvas.getTextHistoryCount());
		// "one" (upper right) starts right of the pie, "three" (left half) lies left of it
		assertEquals("one", canvas.getDrawnTextEvent(0).text);
		// The pie is centred at x = 200. "one" is drawn right of the pie's right edge, and
		// "three", the left-half slice, is drawn left of its left edge.
		assertTrue(canvas.getDrawnTextEvent(0).x > 200 + ring.radius);
		assertTrue(canvas.getDrawnTextEvent(2).x < 200 - ring.radius);

		// drawn first in a view narrower than its border, it draws no inverted pie and still fills
		// the larger view after
		PieChart resized = new PieChart(RuntimeEnvironment.getApplication());
		// A 2 px wide view is narrower than the border, yet the arc's oval width stays
		// non-negative. The same chart drawn again at 400 x 300 then gets the same radius as a
		// fresh chart.
		assertTrue(draw(resized, 2, 300).getDrawnArc(0).oval.width() >= 0);
		assertEquals(ring.radius, draw(resized, 400, 300).getDrawnCircle(0).radius, 0f);
	}
}
