/*
 * Checks that a TosGallery wheel filled by an MNumberWheelAdapter built with 5 and 60 settles on a
 * whole row after a slow drag and keeps moving after a quick flick. drag feeds the wheel a
 * synthetic touch sequence and runs the main looper until the motion has ended. highlighted reads
 * which row is drawn blue, and the listener records each selected value, so the test can check
 * which selections were reported.
 */
package com.bralaren.framework.widget.wheel;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MNumberWheelAdapterTest {

	/**
	 * A set-up activity gives the wheel a window to be shown and measured in.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final TosGallery wheel = new TosGallery(activity);
	private final List<Object> selected = new ArrayList<Object>();

	/** A finger moving from y to y + dy over the given time, in steps of 10 ms. */
	private void drag(float y, float dy, long millis) {
		// Every event shares the down time t, while event times grow in 10 ms steps and y moves by
		// equal parts of dy. With millis 1000 that makes 100 moves; with millis 30 it makes only
		// three, at 10, 20 and 30 ms, so the finger moves far faster.
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (long i = 10; i <= millis; i += 10) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 50, y + dy * i / millis, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, 50, y + dy, 0));
		// Five seconds of looper time let any fling and the snap to a row finish before the test
		// reads the selection.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
	}

	/** The value of the row that is coloured as selected. */
	private String highlighted() {
		// The texts of all blue rows are joined, so two highlighted rows would give one longer
		// string and fail the comparison.
		String s = "";
		for (int i = 0; i < wheel.getChildCount(); i++) {
			TextView row = (TextView) wheel.getChildAt(i);
			if (row.getCurrentTextColor() == Color.BLUE) {
				s += row.getText();
			}
		}
		return s;
	}

	@Test
	public void dragAndFlingSelectAValue() {
		final MNumberWheelAdapter adapter = new MNumberWheelAdapter(activity, wheel, 5, 60);
		wheel.setAdapter(adapter);
		wheel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selected.add(adapter.getItem(position));
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		activity.setContentView(wheel);
		ShadowLooper.idleMainLooper();
		// Before any touch, the first value, 5, is highlighted.
		assertEquals("5", highlighted());
		// The height of one row, used to express drag distances in rows.
		int row = wheel.getChildAt(0).getHeight();

		// drag up by three rows, slowly: the wheel settles on 5 + 3
		drag(300, -3 * row - row / 3, 1000);
		assertEquals(8, adapter.getItem(wheel.getSelectedItemPosition()));
		assertEquals("8", highlighted());

		// a quick flick goes on past the finger
		drag(300, -3 * row, 30);
		int value = (Integer) adapter.getItem(wheel.getSelectedItemPosition());
		assertEquals(true, value > 11);
		assertEquals(String.valueOf(value), highlighted());
		// The listener saw only 8 and the flick's final value; neither the initial 5 nor the rows
		// passed during either motion were reported.
		assertEquals("[8, " + value + "]", selected.toString());
	}
}
