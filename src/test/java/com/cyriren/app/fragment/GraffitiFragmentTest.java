/*
 * Checks the graffiti fragment opened from the post screen. Each stroke keeps the colour and width
 * chosen before it. Undo drops the last stroke, clear drops all of them, and publishing stays
 * disabled while nothing is drawn. A finished drawing is passed as a picture to a new post screen
 * at the canvas's width. The stroke helper drives touch events onto the canvas, and the strokes
 * helper reads back the paints the canvas draws.
 */
package com.cyriren.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import com.cyriren.Host;
import com.cyriren.R;
import com.cyriren.app.activity.PostActivity;
import com.cyriren.external.graffiti.PaintView;

@RunWith(RobolectricTestRunner.class)
public class GraffitiFragmentTest {

	@Test
	public void drawUndoClearAndHandTheGraffitiToThePostScreenAsItsPicture() throws Exception {
		final PostActivity post = Robolectric.buildActivity(PostActivity.class).setup().get();
		post.findViewById(R.id.btngraffiti).performClick();
		Host.waitFor(() -> post.getSupportFragmentManager().findFragmentByTag("graffiti") != null);
		final View screen = post.getSupportFragmentManager().findFragmentByTag("graffiti").getView();
		// The paint view is the first child of the canvas container.
		final PaintView canvas = (PaintView) ((ViewGroup) screen.findViewById(R.id.llcanvas)).getChildAt(0);
		// Waits for layout, so the strokes from x = 20 to 120 land inside the canvas.
		Host.waitFor(() -> canvas.getWidth() > 100 && canvas.getHeight() > 100);

		// Colour 02 with size 06 must give a red stroke wider than the black one from colour 01
		// with size 01.
		screen.findViewById(R.id.imgcolor02).performClick();
		screen.findViewById(R.id.imgsize06).performClick();
		stroke(canvas, 20, 40);
		screen.findViewById(R.id.imgcolor01).performClick();
		screen.findViewById(R.id.imgsize01).performClick();
		stroke(canvas, 20, 80);
		List<Paint> pens = strokes(canvas);
		assertEquals(2, pens.size());
		assertEquals(Color.RED, pens.get(0).getColor());
		assertEquals(Color.BLACK, pens.get(1).getColor());
		assertTrue(pens.get(0).getStrokeWidth() > pens.get(1).getStrokeWidth());

		// Undo drops only the last stroke, the black one, and leaves the red one.
		screen.findViewById(R.id.imgundo).performClick();
		pens = strokes(canvas);
		assertEquals(1, pens.size());
		assertEquals(Color.RED, pens.get(0).getColor());
		screen.findViewById(R.id.imgclear).performClick();
		assertEquals(0, strokes(canvas).size());
		// With nothing drawn, publishing is disabled.
		assertFalse(screen.findViewById(R.id.btnpost).isEnabled());

		// A new stroke is drawn so that there is something to publish.
		stroke(canvas, 20, 60);
		screen.findViewById(R.id.btnpost).performClick();
		PostActivity withPicture = Host.next(post, PostActivity.class);
		assertEquals(View.VISIBLE, withPicture.findViewById(R.id.image).getVisibility());
		// the drawing, saved at the canvas's size, goes on as a camera photo does (sent in PostFragmentTest)
		Uri picture = withPicture.getIntent().getParcelableExtra("postcamera");
		// The saved picture has the same width as the canvas.
		assertEquals(canvas.getWidth(), BitmapFactory.decodeFile(picture.getPath()).getWidth());
	}

	@Test
	public void nothingIsPublishedWithoutADrawingAndBackReturnsToThePostScreen() throws Exception {
		final PostActivity post = Robolectric.buildActivity(PostActivity.class).setup().get();
		post.findViewById(R.id.btngraffiti).performClick();
		Host.waitFor(() -> post.getSupportFragmentManager().findFragmentByTag("graffiti") != null);
		View screen = post.getSupportFragmentManager().findFragmentByTag("graffiti").getView();
		View canvas = ((ViewGroup) screen.findViewById(R.id.llcanvas)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, 80, 20, 0));
		// The gesture ends in CANCEL instead of UP, so no stroke counts as drawn.
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_CANCEL, 80, 20, 0));
		assertFalse(screen.findViewById(R.id.btnpost).isEnabled());
		screen.findViewById(R.id.btnpost).performClick();
		// The click on the disabled button starts no activity.
		assertNull(shadowOf(post).getNextStartedActivity());

		// The title bar's back icon removes the fragment and returns to the post screen without
		// closing it.
		screen.findViewById(R.id.titlebar).findViewById(R.id.imgleft).performClick();
		Host.waitFor(() -> post.getSupportFragmentManager().findFragmentByTag("graffiti") == null);
		assertTrue(post.findViewById(R.id.btngraffiti).isShown());
		assertFalse(post.isFinishing());
	}

	/** A finger drawn across the canvas at height y from x to x + 100. */
	private static void stroke(View canvas, float x, float y) {
		// Starts at (x, y), moves right 10 pixels per step for ten steps and lifts at x + 100. For
		// example, x = 20 ends at 120.
		long t = SystemClock.uptimeMillis();
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x + i * 10, y, 0));
		}
		canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, x + 100, y, 0));
	}

	/** The paints of the strokes the canvas draws, in order. */
	private static List<Paint> strokes(View canvas) {
		// The view is drawn onto a fresh Canvas, so the history holds only this draw.
		Canvas drawn = new Canvas();
		canvas.draw(drawn);
		ShadowCanvas shadow = shadowOf(drawn);
		List<Paint> paints = new ArrayList<Paint>();
		// Robolectric's shadow records each path drawn with its Paint, so the count of paths is
		// the count of strokes.
		for (int i = 0; i < shadow.getPathPaintHistoryCount(); i++) {
			paints.add(shadow.getDrawnPathPaint(i));
		}
		return paints;
	}
}
