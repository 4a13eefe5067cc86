/*
 * Runs RectProgressBar's fill animation to completion and checks where the tip text is drawn, for
 * the horizontal first layer and the vertical second layer. It also checks that a layer set not to
 * show draws no tip. The settle helper waits on the bar's animation threads, drains the main
 * looper they post to, then lays out and draws.
 */
package com.bralaren.framework.widget.chart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.bralaren.framework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RectProgressBarTest {

	private final RectProgressBar bar = new RectProgressBar(RuntimeEnvironment.getApplication());

	/** Lets the fill animation (a thread sending steps to the main looper) run out, then draws. */
	private ShadowCanvas settleAndDraw(int width, int height) throws InterruptedException {
		// Joining each live thread whose class is nested in RectProgressBar waits for every
		// animation run to finish before its posted steps are drained.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(RectProgressBar.class.getName() + "$")) {
				t.join();
			}
		}
		// Runs the steps those threads posted, so the bar reaches its final progress.
		ShadowLooper.idleMainLooper();
		bar.layout(0, 0, width, height);
		Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		bar.draw(canvas);
		return shadowOf(canvas);
	}

	@Test
	public void tipFollowsTheFillEdge() throws Exception {
		bar.setIsHorizontal(true);
		bar.setBgDrawable(R.drawable.default_loading);
		bar.setFgDrawable(R.drawable.default_loading);
		bar.setTipText("60%");
		bar.setTipTextMarginLeft(20);
		bar.setProgress(60, true);
		// fill edge at 60% of 1000, less the 110 px kept for the tip
		ShadowCanvas canvas = settleAndDraw(1000, 60);
		assertEquals("60%", canvas.getDrawnTextEvent(0).text);
		// The tip x is 60% of 1000 = 600, minus 110 = 490, plus the 20 left margin = 510.
		assertEquals(600 - 110 + 20, canvas.getDrawnTextEvent(0).x, 0f);

		// out of range: ignored
		bar.setProgress(150, true);
		// 150 is out of range, so the tip stays at 510.
		assertEquals(510, settleAndDraw(1000, 60).getDrawnTextEvent(0).x, 0f);
		bar.setProgress(14, true);
		// 14 gives 140 - 110 + 20 = 50.
		assertEquals(140 - 110 + 20, settleAndDraw(1000, 60).getDrawnTextEvent(0).x, 0f);
	}

	@Test
	public void verticalSecondLayerFillsFromTheBottom() throws Exception {
		bar.setFgDrawable2(R.drawable.default_loading);
		bar.setTipText("25%");
		bar.setTipTextSize(35);
		// setIsHorizontal is never called here, and the expected y shows the bar fills vertically.
		// 25% of 400 puts the second layer's top at 400 - 100 = 300, and the tip baseline sits 35
		// * 3 / 5 + 2 = 23 above it.
		bar.setProgress2(25, true);
		ShadowCanvas canvas = settleAndDraw(60, 400);
		// baseline above the fill top (400 - 100) by the tip size 35 * 3 / 5 + 2
		assertEquals(400 - 100 - 23, canvas.getDrawnTextEvent(0).y, 0f);
	}

	@Test
	public void aLayerAskedToHideStaysHidden() throws Exception {
		bar.setIsHorizontal(true);
		bar.setFgDrawable(R.drawable.default_loading);
		bar.setTipText("60%");
		// false as the second argument hides this layer, so no tip text is drawn.
		bar.setProgress(60, false);
		assertEquals(0, settleAndDraw(1000, 60).getTextHistoryCount());

		bar.setIsHorizontal(false);
		bar.setFgDrawable2(R.drawable.default_loading);
		bar.setProgress2(25, false);
		assertEquals(0, settleAndDraw(60, 400).getTextHistoryCount());
	}
}
