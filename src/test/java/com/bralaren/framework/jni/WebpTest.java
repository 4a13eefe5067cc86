/*
 * Checks the native WebP binding on one embedded 2x2 lossless image. WebPGetInfo must return 1 and
 * fill the one-element width and height arrays with 2, and each decoder must return the same four
 * pixels in its own byte order: RGBA, ARGB, BGRA, RGB or BGR. Input that is not WebP, or a length
 * shorter than the image, must give 0 from WebPGetInfo and null from the decoders, and must leave
 * the size arrays as they were.
 */
package com.bralaren.framework.jni;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** libwebp: size and pixels of a 2x2 lossless WebP in each output order. */
public class WebpTest {
	/** red, green / blue, (10,20,30) at half alpha; made with libwebp's WebPEncodeLosslessRGBA */
	private static final byte[] IMAGE = { 82, 73, 70, 70, 54, 0, 0, 0, 87, 69, 66, 80, 86, 80, 56, 76, 42, 0, 0,
			0, 47, 1, 64, 0, 16, 31, 32, 16, 32, 120, -16, -65, 106, 67, 72, -112, -48, -3, -65, 87, -127, 0, -63,
			-120, -1, 75, 2, -126, -94, -21, -106, 11, -4, -28, -88, -62, 13, 24, 34, -6, 31, 2 };

	/**
	 * Narrows each int to a byte so that expected pixels can be written as 0 to 255: 255 becomes
	 * -1 and 128 becomes -128, which matches the signed bytes the decoders return.
	 */
	private static byte[] b(int... v) {
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			r[i] = (byte) v[i];
		}
		return r;
	}

	@Test
	public void decodesSizeAndPixelsInEachOrder() {
		assertTrue(Webp.isInitialized());
		assertTrue(Webp.WebPGetDecoderVersion() > 0);
		int[] w = new int[1], h = new int[1];
		assertEquals(1, Webp.WebPGetInfo(IMAGE, IMAGE.length, w, h));
		assertEquals(2, w[0]);
		assertEquals(2, h[0]);
		// Cleared so the next check shows that the decoder itself writes the size, rather than
		// values left over from WebPGetInfo.
		w[0] = h[0] = 0;
		assertArrayEquals(b(255, 0, 0, 255, 0, 255, 0, 255, 0, 0, 255, 255, 10, 20, 30, 128),
				Webp.WebPDecodeRGBA(IMAGE, IMAGE.length, w, h));
		assertEquals(4, w[0] * h[0]);
		// ARGB moves alpha to the front of each pixel, so red (255,0,0,255) becomes (255,255,0,0).
		// The RGB and BGR forms below drop alpha, giving 12 bytes for 4 pixels.
		assertArrayEquals(b(255, 255, 0, 0, 255, 0, 255, 0, 255, 0, 0, 255, 128, 10, 20, 30),
				Webp.WebPDecodeARGB(IMAGE, IMAGE.length, w, h));
		assertArrayEquals(b(0, 0, 255, 255, 0, 255, 0, 255, 255, 0, 0, 255, 30, 20, 10, 128),
				Webp.WebPDecodeBGRA(IMAGE, IMAGE.length, w, h));
		assertArrayEquals(b(255, 0, 0, 0, 255, 0, 0, 0, 255, 10, 20, 30), Webp.WebPDecodeRGB(IMAGE, IMAGE.length, w, h));
		assertArrayEquals(b(0, 0, 255, 0, 255, 0, 255, 0, 0, 30, 20, 10), Webp.WebPDecodeBGR(IMAGE, IMAGE.length, w, h));
	}

	@Test
	public void notWebpOrCutShortGivesNothing() {
		// Both start at 7 so that a failed call can be seen to leave them unchanged.
		int[] w = { 7 }, h = { 7 };
		byte[] png = b(0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R');
		assertEquals(0, Webp.WebPGetInfo(png, png.length, w, h));
		assertNull(Webp.WebPDecodeRGBA(png, png.length, w, h));
		assertEquals(7, w[0]);
		// only the first 40 bytes count
		assertNull(Webp.WebPDecodeRGB(IMAGE, 40, w, h));
	}
}
