/*
 * Stand-in for the native interface library (libawj2k_interface) that cannot be had: the JNI
 * natives of com.belvaza.j2k.codec.engine.AwJ2k over the codec object of libawj2k (awj2k.c).
 * Results go back through AwJ2k's private receivers.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "awj2k.h"

#define NATIVE(name) JNICALL Java_com_belvaza_j2k_codec_engine_AwJ2k_##name
#define OBJ(ptr) ((aw_j2k *)(intptr_t)(ptr))

/* ---------------------------------------------------------------- helpers */

/* calls the receiver name(sig) of the AwJ2k object with the arguments that follow */
static void receive(JNIEnv *env, jobject self, const char *name, const char *sig, ...)
{
	jmethodID id = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), name, sig);
	if (!id)
		return;
	va_list args;
	va_start(args, sig);
	if (sig[strlen(sig) - 1] == 'V')
		(*env)->CallVoidMethodV(env, self, id, args);
	else
		(*env)->CallIntMethodV(env, self, id, args);
	va_end(args);
}

static jbyteArray byte_array(JNIEnv *env, const void *data, size_t len)
{
	jbyteArray a = (*env)->NewByteArray(env, (jsize)len);
	if (a)
		(*env)->SetByteArrayRegion(env, a, 0, (jsize)len, data);
	return a;
}

/* the first len bytes of a Java array, copied; NULL when the array is missing or shorter */
static unsigned char *array_bytes(JNIEnv *env, jbyteArray a, jint len)
{
	if (!a || len <= 0 || (*env)->GetArrayLength(env, a) < len)
		return NULL;
	unsigned char *b = malloc(len);
	if (b)
		(*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *)b);
	return b;
}

/* ---------------------------------------------------------------- object life */

JNIEXPORT jlong NATIVE(AwJ2kCreateNative)(JNIEnv *env, jobject self)
{
	return (jlong)(intptr_t)aw_create();
}

JNIEXPORT jint NATIVE(AwJ2kDestroyNative)(JNIEnv *env, jobject self, jlong ptr)
{
	aw_destroy(OBJ(ptr));
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kResetAllOptionsNative)(JNIEnv *env, jobject self, jlong ptr)
{
	aw_reset_input_options(OBJ(ptr));
	aw_reset_output_options(OBJ(ptr));
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kInputResetOptionsNative)(JNIEnv *env, jobject self, jlong ptr)
{
	aw_reset_input_options(OBJ(ptr));
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kOutputResetOptionsNative)(JNIEnv *env, jobject self, jlong ptr)
{
	aw_reset_output_options(OBJ(ptr));
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kGetLibraryVersionNative)(JNIEnv *env, jobject self, jlong ptr)
{
	char text[128];
	int id = aw_version(text, sizeof text);
	receive(env, self, "setOutputLibraryVersion", "([BI)I", byte_array(env, text, strlen(text)), id);
	return AW_OK;
}

/* ---------------------------------------------------------------- input */

JNIEXPORT jint NATIVE(AwJ2kSetInputImageNative)(JNIEnv *env, jobject self, jlong ptr, jbyteArray image, jint len)
{
	unsigned char *b = array_bytes(env, image, len);
	if (!b)
		return AW_ERR_BAD_INPUT_BUFFER;
	int err = aw_set_input(OBJ(ptr), b, len, 0);
	free(b);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageFileNative)(JNIEnv *env, jobject self, jlong ptr, jstring name)
{
	if (!name)
		return -100;
	const char *path = (*env)->GetStringUTFChars(env, name, NULL);
	FILE *f = path && *path ? fopen(path, "rb") : NULL;
	int err = !path || !*path ? -100 : !f ? 100 : AW_OK;
	if (path)
		(*env)->ReleaseStringUTFChars(env, name, path);
	if (err)
		return err;
	unsigned char *b = NULL;
	size_t len = 0, cap = 0, got;
	do {
		if (len == cap) {
			unsigned char *nb = realloc(b, cap = cap ? cap * 2 : 65536);
			if (!nb)
				break;
			b = nb;
		}
		got = fread(b + len, 1, cap - len, f);
		len += got;
	} while (got > 0);
	fclose(f);
	err = aw_set_input(OBJ(ptr), b, len, 0);
	free(b);
	return err;
}

static jint set_input_raw(JNIEnv *env, jlong ptr, jarray image, int wide, jint rows, jint cols, jint bands, jint nbits,
                          jboolean interleaved)
{
	if (!image)
		return AW_ERR_BAD_INPUT_BUFFER;
	jsize count = (*env)->GetArrayLength(env, image);
	void *data = (*env)->GetPrimitiveArrayCritical(env, image, NULL);
	if (!data)
		return AW_ERR_BAD_INPUT_BUFFER;
	int err = aw_set_input_raw(OBJ(ptr), data, count, wide, rows, cols, bands, nbits, interleaved);
	(*env)->ReleasePrimitiveArrayCritical(env, image, data, JNI_ABORT);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageRawNative__J_3BIIIIZ)(JNIEnv *env, jobject self, jlong ptr, jbyteArray image,
                                                               jint rows, jint cols, jint bands, jint nbits, jboolean interleaved)
{
	return set_input_raw(env, ptr, image, 0, rows, cols, bands, nbits, interleaved);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageRawNative__J_3SIIIIZ)(JNIEnv *env, jobject self, jlong ptr, jshortArray image,
                                                               jint rows, jint cols, jint bands, jint nbits, jboolean interleaved)
{
	return set_input_raw(env, ptr, image, 1, rows, cols, bands, nbits, interleaved);
}

JNIEXPORT jint NATIVE(AwJ2kGetInputImageInfoNative)(JNIEnv *env, jobject self, jlong ptr)
{
	int rows, cols, channels, bpp;
	int err = aw_image_info(OBJ(ptr), &rows, &cols, &channels, &bpp);
	if (!err)
		receive(env, self, "setInputImageInfo", "(IIII)V", rows, cols, channels, bpp);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputTypeNative)(JNIEnv *env, jobject self, jlong ptr)
{
	if (!OBJ(ptr)->in && !OBJ(ptr)->raw)
		return AW_ERR_INPUT_NOTSET;
	receive(env, self, "setInputType", "(I)V", OBJ(ptr)->in_type);
	return AW_OK;
}

/* ---------------------------------------------------------------- decode options */

JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kResLevelNative)(JNIEnv *env, jobject self, jlong ptr, jint full, jint level)
{
	return aw_set_res_level(OBJ(ptr), full, level);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kRvalueNative)(JNIEnv *env, jobject self, jlong ptr, jfloat r)
{
	return aw_set_rvalue(OBJ(ptr), r);
}

/* ---------------------------------------------------------------- encode options and output geometry */

JNIEXPORT jint NATIVE(AwJ2kSetOutputTypeNative)(JNIEnv *env, jobject self, jlong ptr, jint type)
{
	return aw_set_output_type(OBJ(ptr), type);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kXformNative)(JNIEnv *env, jobject self, jlong ptr, jint wavelet, jint levels)
{
	return aw_set_xform(OBJ(ptr), wavelet, levels);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kRatioNative)(JNIEnv *env, jobject self, jlong ptr, jfloat ratio)
{
	return aw_set_ratio(OBJ(ptr), ratio);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJpegOptionsNative)(JNIEnv *env, jobject self, jlong ptr, jint quality)
{
	return aw_set_jpeg_options(OBJ(ptr), quality);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputComImageSizeNative)(JNIEnv *env, jobject self, jlong ptr, jlong w, jlong h, jint mode)
{
	return aw_set_image_size(OBJ(ptr), (long)w, (long)h, mode);
}

/* ---------------------------------------------------------------- output */

JNIEXPORT jint NATIVE(AwJ2kGetOutputImageNative)(JNIEnv *env, jobject self, jlong ptr)
{
	unsigned char *out;
	size_t len;
	int err = aw_get_output(OBJ(ptr), OBJ(ptr)->out_type, &out, &len);
	if (err)
		return err;
	receive(env, self, "setOutputImageData", "([B)I", byte_array(env, out, len));
	free(out);
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputImageRawNative)(JNIEnv *env, jobject self, jlong ptr, jboolean interleaved)
{
	aw_img *img;
	int err = aw_decode(OBJ(ptr), &img);
	if (err)
		return err;
	size_t len;
	unsigned char *out = aw_raw_bytes(OBJ(ptr), img, interleaved, &len);
	if (out)
		receive(env, self, "setOutputImageRawData", "([BIIII)I", byte_array(env, out, len), img->h, img->w, img->n,
		        aw_img_bits(img));
	free(out);
	aw_img_free(img);
	return out ? AW_OK : AW_ERR_MALLOC;
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputImageRawShortNative)(JNIEnv *env, jobject self, jlong ptr, jint bits, jboolean interleaved)
{
	aw_img *img;
	int err = aw_decode(OBJ(ptr), &img);
	if (err)
		return err;
	size_t len;
	unsigned short *out = aw_raw_shorts(img, bits, interleaved, &len);
	if (out) {
		jshortArray a = (*env)->NewShortArray(env, (jsize)len);
		if (a)
			(*env)->SetShortArrayRegion(env, a, 0, (jsize)len, (const jshort *)out);
		int per = bits > 16 ? 16 : bits > 0 ? bits : aw_img_maxprec(img);
		receive(env, self, "setOutputImageRawShortData", "([SIIII)I", a, img->h, img->w, img->n, per * img->n);
	}
	free(out);
	aw_img_free(img);
	return out ? AW_OK : AW_ERR_MALLOC;
}
