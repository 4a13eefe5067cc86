/*
 * libwebp (ours): JNI for com.bralaren.framework.jni.Webp. The decoding is done by the system's
 * libwebp, linked by its soname libwebp.so.7 so it does not clash with this library's name.
 * The decoders return null when the data is not a WebP image.
 */
#include <jni.h>
#include <stdint.h>
#include <webp/decode.h>

typedef uint8_t *(*webp_decoder)(const uint8_t *, size_t, int *, int *);

/* Hands a value back through the first element of an int[] out-parameter. */
static void set_out(JNIEnv *env, jintArray arr, int value)
{
	jint v = value;
	if (arr != NULL && (*env)->GetArrayLength(env, arr) > 0)
		(*env)->SetIntArrayRegion(env, arr, 0, 1, &v);
}

static jbyte *get_data(JNIEnv *env, jbyteArray raw, jint *size)
{
	jsize len;
	if (raw == NULL)
		return NULL;
	len = (*env)->GetArrayLength(env, raw);
	if (*size < 0 || *size > len)
		*size = len;
	return (*env)->GetByteArrayElements(env, raw, NULL);
}

static jbyteArray decode(JNIEnv *env, webp_decoder dec, int bpp, jbyteArray raw, jint size,
		jintArray width, jintArray height)
{
	int w = 0, h = 0;
	uint8_t *out = NULL;
	jbyteArray result = NULL;
	jbyte *data = get_data(env, raw, &size);
	if (data == NULL)
		return NULL;
	out = dec((const uint8_t *)data, size, &w, &h);
	(*env)->ReleaseByteArrayElements(env, raw, data, JNI_ABORT);
	if (out == NULL)
		return NULL;
	set_out(env, width, w);
	set_out(env, height, h);
	result = (*env)->NewByteArray(env, w * h * bpp);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, w * h * bpp, (const jbyte *)out);
	WebPFree(out);
	return result;
}

JNIEXPORT jint JNICALL Java_com_bralaren_framework_jni_Webp_WebPGetInfo(JNIEnv *env, jclass cls,
		jbyteArray rawWebP, jint rawWebPSize, jintArray width, jintArray height)
{
	int w = 0, h = 0, ret;
	jbyte *data = get_data(env, rawWebP, &rawWebPSize);
	if (data == NULL)
		return 0;
	ret = WebPGetInfo((const uint8_t *)data, rawWebPSize, &w, &h);
	(*env)->ReleaseByteArrayElements(env, rawWebP, data, JNI_ABORT);
	if (ret) {
		set_out(env, width, w);
		set_out(env, height, h);
	}
	return ret;
}

JNIEXPORT jint JNICALL Java_com_bralaren_framework_jni_Webp_WebPGetDecoderVersion(JNIEnv *env, jclass cls)
{
	return WebPGetDecoderVersion();
}

JNIEXPORT jbyteArray JNICALL Java_com_bralaren_framework_jni_Webp_WebPDecodeRGBA(JNIEnv *env, jclass cls,
		jbyteArray raw, jint size, jintArray width, jintArray height)
{
	return decode(env, WebPDecodeRGBA, 4, raw, size, width, height);
}

JNIEXPORT jbyteArray JNICALL Java_com_bralaren_framework_jni_Webp_WebPDecodeARGB(JNIEnv *env, jclass cls,
		jbyteArray raw, jint size, jintArray width, jintArray height)
{
	return decode(env, WebPDecodeARGB, 4, raw, size, width, height);
}

JNIEXPORT jbyteArray JNICALL Java_com_bralaren_framework_jni_Webp_WebPDecodeBGRA(JNIEnv *env, jclass cls,
		jbyteArray raw, jint size, jintArray width, jintArray height)
{
	return decode(env, WebPDecodeBGRA, 4, raw, size, width, height);
}

JNIEXPORT jbyteArray JNICALL Java_com_bralaren_framework_jni_Webp_WebPDecodeRGB(JNIEnv *env, jclass cls,
		jbyteArray raw, jint size, jintArray width, jintArray height)
{
	return decode(env, WebPDecodeRGB, 3, raw, size, width, height);
}

JNIEXPORT jbyteArray JNICALL Java_com_bralaren_framework_jni_Webp_WebPDecodeBGR(JNIEnv *env, jclass cls,
		jbyteArray raw, jint size, jintArray width, jintArray height)
{
	return decode(env, WebPDecodeBGR, 3, raw, size, width, height);
}
