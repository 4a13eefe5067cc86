/*
 * Draws CruveChart onto a Robolectric canvas at 400 x 300 and checks the recorded text and line
 * events: axis labels, grid lines and curve segments. The draw helper turns ints into entries
 * labelled d0, d1 and so on, and sets which node is selected, with -1 for none. The first test
 * pins the order of drawn lines: x axis, grid rows, y axis, grid columns, then curve segments.
 */
package com.bralaren.framework.widget.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bralaren.framework.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class CruveChartTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own chart and settings such
	 * as the range mode do not carry over.
	 */
	private final CruveChart chart = new CruveChart(RuntimeEnvironment.getApplication());

	/** Draws the chart at 400 x 300 and returns what went onto the canvas. */
	private ShadowCanvas draw(int selected, int... values) {
		ArrayList<CruveChart.ChartEntry> data = new ArrayList<CruveChart.ChartEntry>();
		for (int i = 0; i < values.length; i++) {
			data.add(new CruveChart.ChartEntry("d" + i, values[i]));
		}
		chart.setDatas(data, selected);
		// layout gives the view its 400 x 300 size before draw.
		chart.layout(0, 0, 400, 300);
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		return shadowOf(canvas);
	}

	private static String texts(ShadowCanvas canvas) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			sb.append(canvas.getDrawnTextEvent(i).text).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void drawsAxesLabelsAndTheCurve() {
		ShadowCanvas canvas = draw(1, 10, 50, 30);
		// x labels, y labels 0..50 in 5 steps, and only the selected node's value
		assertEquals("d0 d1 d2 0 10 20 30 40 50 50", texts(canvas));
		// x axis, 5 grid rows, y axis, 3 grid columns, 2 curve segments
		assertEquals(12, canvas.getLinePaintHistoryCount());
		ShadowCanvas.LinePaintHistoryEvent segment = canvas.getDrawnLine(10);
		assertEquals(canvas.getDrawnLine(1).startY, segment.startY, 1f);
		assertEquals(canvas.getDrawnLine(5).startY, segment.stopY, 1f);
		assertEquals(canvas.getDrawnLine(7).startX, segment.startX, 0f);
		// The second segment ends at 30, the height of grid row 3.
		assertEquals(canvas.getDrawnLine(11).stopY, canvas.getDrawnLine(3).startY, 1f);
	}

	@Test
	public void rangeFromTheMinimumAndFlatData() {
		// In minimum-maximal mode the y axis spans 30 to 50. Five steps of (50 - 30) / 5 = 4 give
		// the labels 30, 34, 38, 42, 46 and 50.
		chart.setyAxiaRangeMode(CruveChart.RANGEMODE_MINIMUM_MAXIMAL);
		chart.setShowLineHead(false);
		ShadowCanvas canvas = draw(-1, 30, 50, 40);
		assertEquals("d0 d1 d2 30 34 38 42 46 50", texts(canvas));
		// The eleventh drawn line starts at the x axis height, so the first value, 30, which is
		// the minimum, lies on the baseline.
		assertEquals(canvas.getDrawnLine(0).startY, canvas.getDrawnLine(10).startY, 1f);

		// equal values lie on the baseline
		canvas = draw(-1, 20, 20, 20);
		// With all values at 20 the range is zero. Both the eleventh line's start and the twelfth
		// line's end sit at the x axis height.
		assertEquals(canvas.getDrawnLine(0).startY, canvas.getDrawnLine(10).startY, 1f);
		assertEquals(canvas.getDrawnLine(0).startY, canvas.getDrawnLine(11).stopY, 1f);
	}

	@Test
	public void nodesAreDrawnAgainWhenTheChartIsShownAgain() {
		// A node drawable makes the chart draw node bitmaps, which the check on the description
		// below looks for.
		chart.lineNodeResId = R.drawable.default_loading;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(chart);
		String shown = draw(-1, 10, 50, 30).getDescription();
		// Replacing and then restoring the content view detaches and reattaches the chart. The
		// second drawing must match the first one, so the nodes still appear after reattaching.
		activity.setContentView(new View(activity));
		activity.setContentView(chart);
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		chart.layout(0, 0, 400, 300);
		chart.draw(canvas);
		assertTrue(shown, shown.contains("Bitmap"));
		assertEquals(shown, shadowOf(canvas).getDescription());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void textSizesFromXmlArePixels() {
		// Under xhdpi one dp is two pixels, yet a size given as 30px must stay 30 rather than be
		// scaled again.
		CruveChart chart = new CruveChart(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
				.addAttribute(R.attr.CruveChart_xAxiaHeadTextSize, "30px").build());
		chart.setDatas(new ArrayList<CruveChart.ChartEntry>(java.util.Arrays.asList(new CruveChart.ChartEntry("d0", 10))), -1);
		chart.layout(0, 0, 400, 300);
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		assertEquals("d0", shadowOf(canvas).getDrawnTextEvent(0).text);
		assertEquals(30f, shadowOf(canvas).getDrawnTextEvent(0).paint.getTextSize(), 0f);
	}
}
