package com.bralaren.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.bralaren.framework.data.IDataContext;
import com.bralaren.framework.widget.base.MTextView;

/** Test help: puts a view on a screen and moves a finger over it as a person would. */
public final class Screen {

	public static <V extends View> V show(V view) {
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(view);
		ShadowLooper.idleMainLooper();
		return view;
	}

	/** A slow drag from (x0,y0) to (x1,y1) that stops before the finger lifts, so nothing flings. */
	public static void drag(View view, float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		send(view, down, down, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			send(view, down, down + i * 50, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		send(view, down, down + 1000, MotionEvent.ACTION_MOVE, x1, y1);
		send(view, down, down + 1200, MotionEvent.ACTION_UP, x1, y1);
		ShadowLooper.idleMainLooper();
	}

	/** A list cell showing its row's name. */
	public static IDataContext cell(Context context) {
		MTextView text = new MTextView(context);
		text.setBindingValue(2, "name");
		text.setHeight(60);
		return text;
	}

	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		View root = view.getRootView();
		long down = SystemClock.uptimeMillis();
		send(root, down, down, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
		send(root, down, down + 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	private static void send(View view, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
