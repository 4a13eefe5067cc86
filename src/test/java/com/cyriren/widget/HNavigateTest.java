package com.cyriren.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HNavigateTest {

	@Test
	public void drawsADotPerPageCentredWithTheCurrentOneInItsColour() {
		HNavigate dots = new HNavigate(RuntimeEnvironment.getApplication());
		dots.setDatas(3, 2);
		dots.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(40, MeasureSpec.EXACTLY));
		dots.layout(0, 0, 300, 40);
		Bitmap bitmap = Bitmap.createBitmap(300, 40, Bitmap.Config.ARGB_8888);
		dots.draw(new Canvas(bitmap));
		// radii 4, 5, 4 and 15 px between: 56 px wide, from x = 122
		assertEquals(0xFFCCCCCC, bitmap.getPixel(126, 20));
		assertEquals(0xFFF0508F, bitmap.getPixel(150, 20));
		assertEquals(0xFFCCCCCC, bitmap.getPixel(174, 20));
		assertEquals(0, bitmap.getPixel(138, 20));
		assertEquals(0, bitmap.getPixel(126, 10));
	}
}
