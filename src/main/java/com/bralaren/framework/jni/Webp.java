package com.bralaren.framework.jni;

//WebP 解码
public class Webp {
	
	/**
	 * Set to false if libwebp cannot be loaded. Without it, every native method throws
	 * UnsatisfiedLinkError.
	 */
	private static boolean initialized = true;
	
	static {
        try {
            System.loadLibrary("webp");
        } catch (Exception e) {
        	initialized = false;
        } catch (UnsatisfiedLinkError e) {
        	initialized = false;
        }
    }
	public static boolean isInitialized(){
        return initialized;
    }
	/**
	 * Width and height are int arrays so the native side can hand the image size back through
	 * them, as libwebp's WebPGetInfo does.
	 */
	public native static int WebPGetInfo(byte[] rawWebP, int rawWebPSize, int[] width, int[] height);
	
	public native static int WebPGetDecoderVersion();
	
	/**
	 * The decoders differ only in output byte order. RGBA, ARGB and BGRA give 4 bytes per pixel,
	 * and RGB and BGR give 3, so a 10×10 image is 400 or 300 bytes.
	 */
	public native static byte[] WebPDecodeRGBA(byte[] rawWebP, int rawWebPSize, int mWidth[], int mHeight[]);
	public native static byte[] WebPDecodeARGB(byte[] rawWebP, int rawWebPSize, int mWidth[], int mHeight[]);
	public native static byte[] WebPDecodeBGRA(byte[] rawWebP, int rawWebPSize, int mWidth[], int mHeight[]);
	public native static byte[] WebPDecodeRGB(byte[] rawWebP, int rawWebPSize, int mWidth[], int mHeight[]);
	public native static byte[] WebPDecodeBGR(byte[] rawWebP, int rawWebPSize, int mWidth[], int mHeight[]);
}
