package com.cyriren.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.cyriren.Host;

@RunWith(RobolectricTestRunner.class)
public class AutoTextViewTest {

	@Test
	public void longTextIsCutTo100CharactersWithinSevenLines() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final AutoTextView text = new AutoTextView(host);
		FrameLayout frame = new FrameLayout(host);
		frame.addView(text, new FrameLayout.LayoutParams(600, 200));
		host.setContentView(frame);
		text.setText("短句");
		// the sizes are worked out from the view's size, known once it is laid out
		Host.waitFor(() -> text.getWidth() > 0);
		text.setText("长".repeat(120));
		assertEquals(100, text.getText().length());
		assertTrue(text.getLineCount() <= 7);
	}
}
