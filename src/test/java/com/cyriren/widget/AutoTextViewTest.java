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
		AutoTextView text = laidOut(600);
		text.setText("长".repeat(120));
		assertEquals(100, text.getText().length());
		assertTrue(text.getLineCount() <= 7);
	}

	@Test
	public void textLongerThanSevenLinesHoldTakesTheSevenLineSize() throws Exception {
		// the sizes are shared by all the views and worked out once: start them anew for a narrow view
		for (java.lang.reflect.Field field : AutoTextView.class.getDeclaredFields()) {
			field.setAccessible(true);
			if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
				field.set(null, field.getType() == int.class ? (Object) 0 : field.getType().isArray() ? java.lang.reflect.Array.newInstance(field.getType().getComponentType(), 7) : null);
			}
		}
		// the host measures a character one pixel wide: 10 a line here, 70 in seven lines
		AutoTextView text = laidOut(10);
		float oneLine = text.getTextSize();
		text.setText("长".repeat(100));
		assertEquals(100, text.getText().length());
		assertTrue(text.getTextSize() < oneLine);
	}

	/** A view of the given width showing a short text, laid out, as the sizes are worked out from its size. */
	private static AutoTextView laidOut(int width) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final AutoTextView text = new AutoTextView(host);
		FrameLayout frame = new FrameLayout(host);
		frame.addView(text, new FrameLayout.LayoutParams(width, 200));
		host.setContentView(frame);
		text.setText("短句");
		Host.waitFor(() -> text.getWidth() > 0);
		return text;
	}
}
