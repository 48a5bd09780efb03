/*
 * Stand-in for the native interface library (libawj2k_interface) that cannot be had: the JNI
 * natives of com.belvaza.j2k.codec.engine.AwJ2k over the codec object of libawj2k (awj2k.c).
 * Results go back through AwJ2k's private receivers.
 */
#include <jni.h>
#include <stdarg.h>
#include <limits.h>
#include <math.h>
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

JNIEXPORT jint NATIVE(AwJ2kSetInputImageTypeNative)(JNIEnv *env, jobject self, jlong ptr, jint type, jbyteArray image, jint len)
{
	unsigned char *b = array_bytes(env, image, len);
	if (!b)
		return AW_ERR_BAD_INPUT_BUFFER;
	int err = aw_set_input(OBJ(ptr), b, len, type);
	free(b);
	return err;
}

/* the file's path, or NULL; release with free */
static char *path_of(JNIEnv *env, jstring name)
{
	if (!name)
		return NULL;
	const char *utf = (*env)->GetStringUTFChars(env, name, NULL);
	char *path = utf ? strdup(utf) : NULL;
	if (utf)
		(*env)->ReleaseStringUTFChars(env, name, utf);
	return path;
}

static jint set_input_file(JNIEnv *env, jlong ptr, jstring name, int type)
{
	char *path = path_of(env, name);
	unsigned char *b;
	size_t len;
	int err = aw_read_file(path, &b, &len);
	free(path);
	if (err)
		return err;
	err = aw_set_input(OBJ(ptr), b, len, type);
	free(b);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageFileNative)(JNIEnv *env, jobject self, jlong ptr, jstring name)
{
	return set_input_file(env, ptr, name, 0);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageFileTypeNative)(JNIEnv *env, jobject self, jlong ptr, jstring name, jint type)
{
	return set_input_file(env, ptr, name, type);
}

/* raw samples of a Java array (NULL: a zero image) in a layout; endian -1: the raw input endianness */
static jint set_input_raw(JNIEnv *env, jlong ptr, jarray image, int wide, jint rows, jint cols, jint bands, jint nbits, jint stored,
                          jint endian, jboolean sgnd, jboolean interleaved)
{
	aw_layout l;
	int err = aw_raw_layout(OBJ(ptr), &l, rows, cols, bands, nbits, stored, wide, interleaved);
	if (!err && endian >= 0)
		err = aw_set_int(&l.endian, endian, 0, 2);
	if (err)
		return err;
	l.sgnd = sgnd;
	if (!image)
		return aw_set_input_raw(OBJ(ptr), NULL, 0, wide, &l);
	jsize count = (*env)->GetArrayLength(env, image);
	void *data = (*env)->GetPrimitiveArrayCritical(env, image, NULL);
	if (!data)
		return AW_ERR_BAD_INPUT_BUFFER;
	err = aw_set_input_raw(OBJ(ptr), data, count, wide, &l);
	(*env)->ReleasePrimitiveArrayCritical(env, image, data, JNI_ABORT);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageRawNative__J_3BIIIIZ)(JNIEnv *env, jobject self, jlong ptr, jbyteArray image,
                                                               jint rows, jint cols, jint bands, jint nbits, jboolean interleaved)
{
	return image ? set_input_raw(env, ptr, image, 0, rows, cols, bands, nbits, 0, -1, 0, interleaved) : AW_ERR_BAD_INPUT_BUFFER;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageRawNative__J_3SIIIIZ)(JNIEnv *env, jobject self, jlong ptr, jshortArray image,
                                                               jint rows, jint cols, jint bands, jint nbits, jboolean interleaved)
{
	return image ? set_input_raw(env, ptr, image, 1, rows, cols, bands, nbits, 0, -1, 0, interleaved) : AW_ERR_BAD_INPUT_BUFFER;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageRawExNative__J_3BIIIIIZ)(JNIEnv *env, jobject self, jlong ptr, jbyteArray image, jint rows,
                                                                  jint cols, jint bands, jint nbits, jint stored, jboolean interleaved)
{
	return image ? set_input_raw(env, ptr, image, 0, rows, cols, bands, nbits, stored, -1, 0, interleaved) : AW_ERR_BAD_INPUT_BUFFER;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageRawExNative__J_3SIIIIIZ)(JNIEnv *env, jobject self, jlong ptr, jshortArray image, jint rows,
                                                                  jint cols, jint bands, jint nbits, jint stored, jboolean interleaved)
{
	return image ? set_input_raw(env, ptr, image, 1, rows, cols, bands, nbits, stored, -1, 0, interleaved) : AW_ERR_BAD_INPUT_BUFFER;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageRawExtendedNative)(JNIEnv *env, jobject self, jlong ptr, jbyteArray image, jint rows, jint cols,
                                                           jint bands, jint nbits, jint stored, jint endian, jboolean interleaved,
                                                           jboolean sgnd)
{
	return image ? set_input_raw(env, ptr, image, 0, rows, cols, bands, nbits, stored, endian, sgnd, interleaved)
	             : AW_ERR_BAD_INPUT_BUFFER;
}

/* raw samples of a file */
static jint set_input_file_raw(JNIEnv *env, jlong ptr, jstring name, jint rows, jint cols, jint bands, jint nbits, jint stored,
                               jint endian, jboolean sgnd, jboolean interleaved)
{
	aw_layout l;
	int err = aw_raw_layout(OBJ(ptr), &l, rows, cols, bands, nbits, stored, 0, interleaved);
	if (!err && endian >= 0)
		err = aw_set_int(&l.endian, endian, 0, 2);
	if (err)
		return err;
	l.sgnd = sgnd;
	char *path = path_of(env, name);
	unsigned char *b;
	size_t len;
	err = aw_read_file(path, &b, &len);
	free(path);
	if (err)
		return err;
	err = aw_set_input_raw(OBJ(ptr), b, len, 0, &l);
	free(b);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageFileRawNative)(JNIEnv *env, jobject self, jlong ptr, jstring name, jint rows, jint cols,
                                                       jint bands, jint nbits, jboolean interleaved)
{
	return set_input_file_raw(env, ptr, name, rows, cols, bands, nbits, 0, -1, 0, interleaved);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageFileRawExNative)(JNIEnv *env, jobject self, jlong ptr, jstring name, jint rows, jint cols,
                                                         jint bands, jint nbits, jint stored, jboolean interleaved)
{
	return set_input_file_raw(env, ptr, name, rows, cols, bands, nbits, stored, -1, 0, interleaved);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageFileRawExtendedNative)(JNIEnv *env, jobject self, jlong ptr, jstring name, jint rows,
                                                               jint cols, jint bands, jint nbits, jint stored, jint endian,
                                                               jboolean interleaved, jboolean sgnd)
{
	return set_input_file_raw(env, ptr, name, rows, cols, bands, nbits, stored, endian, sgnd, interleaved);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputRawInformationNative)(JNIEnv *env, jobject self, jlong ptr, jint rows, jint cols, jint bands,
                                                         jint nbits, jboolean interleaved)
{
	return set_input_raw(env, ptr, NULL, 0, rows, cols, bands, nbits, 0, -1, 0, interleaved);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputRawInformationExNative)(JNIEnv *env, jobject self, jlong ptr, jint rows, jint cols, jint bands,
                                                           jint nbits, jint stored, jboolean interleaved)
{
	return set_input_raw(env, ptr, NULL, 0, rows, cols, bands, nbits, stored, -1, 0, interleaved);
}

static jint set_raw_channel(JNIEnv *env, jlong ptr, jint c, jarray image, jint len, int wide)
{
	if (!image || len < 0 || (*env)->GetArrayLength(env, image) < len)
		return AW_ERR_BAD_INPUT_BUFFER;
	void *data = (*env)->GetPrimitiveArrayCritical(env, image, NULL);
	if (!data)
		return AW_ERR_BAD_INPUT_BUFFER;
	int err = aw_set_raw_channel(OBJ(ptr), c, data, len, wide);
	(*env)->ReleasePrimitiveArrayCritical(env, image, data, JNI_ABORT);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageRawChannelNative__JI_3BI)(JNIEnv *env, jobject self, jlong ptr, jint c, jbyteArray image, jint len)
{
	return set_raw_channel(env, ptr, c, image, len, 0);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageRawChannelNative__JI_3SI)(JNIEnv *env, jobject self, jlong ptr, jint c, jshortArray image, jint len)
{
	return set_raw_channel(env, ptr, c, image, len, 1);
}

static jint set_raw_region(JNIEnv *env, jlong ptr, jlong x, jlong y, jlong w, jlong h, jlong stride, jarray image, int wide,
                           jboolean interleaved)
{
	if (!image)
		return AW_ERR_BAD_INPUT_BUFFER;
	void *data = (*env)->GetPrimitiveArrayCritical(env, image, NULL);
	if (!data)
		return AW_ERR_BAD_INPUT_BUFFER;
	int err = aw_set_raw_region(OBJ(ptr), (long)x, (long)y, (long)w, (long)h, (long)stride, data, wide, interleaved);
	(*env)->ReleasePrimitiveArrayCritical(env, image, data, JNI_ABORT);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageRawRegionNative__JJJJJJ_3BZ)(JNIEnv *env, jobject self, jlong ptr, jlong x, jlong y, jlong w,
                                                                      jlong h, jlong stride, jbyteArray image, jboolean interleaved)
{
	return set_raw_region(env, ptr, x, y, w, h, stride, image, 0, interleaved);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageRawRegionNative__JJJJJJ_3SZ)(JNIEnv *env, jobject self, jlong ptr, jlong x, jlong y, jlong w,
                                                                      jlong h, jlong stride, jshortArray image, jboolean interleaved)
{
	return set_raw_region(env, ptr, x, y, w, h, stride, image, 1, interleaved);
}

/* a compressed image from a buffer (or a file when name is set) into channels or a region of the raw image */
static jint set_decoded(JNIEnv *env, jlong ptr, jbyteArray image, jlong len, jstring name, int c0, int n, jlong x, jlong y)
{
	unsigned char *b;
	size_t size = (size_t)len;
	int err = AW_OK;
	if (name) {
		char *path = path_of(env, name);
		err = aw_read_file(path, &b, &size);
		free(path);
	}
	else if (len <= 0 || len > 0x7FFFFFFF || !(b = array_bytes(env, image, (jint)len)))
		err = AW_ERR_BAD_INPUT_BUFFER;
	if (err)
		return err;
	err = aw_set_decoded(OBJ(ptr), b, size, c0, n, (long)x, (long)y);
	free(b);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageChannelNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jbyteArray image, jint len)
{
	return set_decoded(env, ptr, image, len, NULL, c, 1, 0, 0);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageChannelFileNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jstring name)
{
	return name ? set_decoded(env, ptr, NULL, 0, name, c, 1, 0, 0) : AW_ERR_BAD_INPUT_FILENAME;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageChannelRangeNative)(JNIEnv *env, jobject self, jlong ptr, jint c0, jint n, jbyteArray image,
                                                            jint len)
{
	return n < 1 ? AW_ERR_BAD_PARAMETER : set_decoded(env, ptr, image, len, NULL, c0, n, 0, 0);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageChannelRangeFileNative)(JNIEnv *env, jobject self, jlong ptr, jint c0, jint n, jstring name)
{
	return n < 1 ? AW_ERR_BAD_PARAMETER : name ? set_decoded(env, ptr, NULL, 0, name, c0, n, 0, 0) : AW_ERR_BAD_INPUT_FILENAME;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageRegionNative)(JNIEnv *env, jobject self, jlong ptr, jlong x, jlong y, jbyteArray image, jlong len)
{
	return set_decoded(env, ptr, image, len, NULL, 0, 0, x, y);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputImageRegionFileNative)(JNIEnv *env, jobject self, jlong ptr, jlong x, jlong y, jstring name)
{
	return name ? set_decoded(env, ptr, NULL, 0, name, 0, 0, x, y) : AW_ERR_BAD_INPUT_FILENAME;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputRawChannelBppNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jint bits)
{
	return aw_set_raw_channel_bpp(OBJ(ptr), c, bits);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputRawChannelSubsamplingNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jint dy, jint dx)
{
	return aw_set_raw_subsampling(OBJ(ptr), c, dy, dx);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputRawEndiannessNative)(JNIEnv *env, jobject self, jlong ptr, jint endian)
{
	return aw_set_int(&OBJ(ptr)->raw_endian_in, endian, 0, 2);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputRawEndiannessNative)(JNIEnv *env, jobject self, jlong ptr, jint endian)
{
	return aw_set_int(&OBJ(ptr)->raw_endian_out, endian, 0, 2);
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

JNIEXPORT jint NATIVE(AwJ2kGetInputChannelBppNative)(JNIEnv *env, jobject self, jlong ptr, jint c)
{
	int bpp, dy, dx;
	int err = aw_channel_info(OBJ(ptr), c, &bpp, &dy, &dx);
	if (!err)
		receive(env, self, "setInputChannelBpp", "(I)V", bpp);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputJ2kChannelBppNative)(JNIEnv *env, jobject self, jlong ptr, jint c)
{
	return Java_com_belvaza_j2k_codec_engine_AwJ2k_AwJ2kGetInputChannelBppNative(env, self, ptr, c);
}

JNIEXPORT jint NATIVE(AwJ2kGetInputJ2kChannelSubsamplingNative)(JNIEnv *env, jobject self, jlong ptr, jint c)
{
	int bpp, dy, dx;
	int err = aw_channel_info(OBJ(ptr), c, &bpp, &dy, &dx);
	if (!err)
		receive(env, self, "setInputChannelSubsamp", "(II)V", dy, dx);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputTileInfoNative)(JNIEnv *env, jobject self, jlong ptr)
{
	aw_facts f;
	int err = aw_facts_of(OBJ(ptr), &f);
	if (!err)
		receive(env, self, "setInputTileInfo", "(IIIIII)V", f.tx0, f.ty0, f.tw, f.th, f.x0, f.y0);
	return err;
}

/* the tile's origin on the reference grid, its columns and rows */
JNIEXPORT jint NATIVE(AwJ2kGetInputSelectedTileGeomInfoNative)(JNIEnv *env, jobject self, jlong ptr, jint t)
{
	aw_facts f;
	int err = aw_facts_of(OBJ(ptr), &f);
	if (err)
		return err;
	if (t < 0 || t >= f.tw * f.th)
		return AW_ERR_INDEX;
	int x0 = f.tx0 + (t % f.tw) * f.tdx, y0 = f.ty0 + (t / f.tw) * f.tdy;
	int x1 = x0 + f.tdx < f.x0 + f.w ? x0 + f.tdx : f.x0 + f.w, y1 = y0 + f.tdy < f.y0 + f.h ? y0 + f.tdy : f.y0 + f.h;
	x0 = x0 > f.x0 ? x0 : f.x0;
	y0 = y0 > f.y0 ? y0 : f.y0;
	receive(env, self, "setInputTileInfo", "(IIIIII)V", x0, y0, x1 - x0, y1 - y0, f.x0, f.y0);
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kGetProgressionInfoNative)(JNIEnv *env, jobject self, jlong ptr)
{
	aw_facts f;
	int err = aw_facts_of(OBJ(ptr), &f);
	if (!err)
		receive(env, self, "setInputProgressionInfo", "(IIIIIII)V", f.order, aw_prog_levels(&f), f.numres - 1, f.layers, f.n,
		        f.precincts, aw_prog_available(OBJ(ptr), &f));
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetProgByteCountInfoNative)(JNIEnv *env, jobject self, jlong ptr, jint level)
{
	size_t count;
	int err = aw_prog_byte_count(OBJ(ptr), level, &count);
	if (!err)
		receive(env, self, "setInputProgByteCountInfo", "(I)V", (jint)count);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputCompRegInfoNative)(JNIEnv *env, jobject self, jlong ptr, jint c)
{
	int xreg, yreg;
	int err = aw_comp_reg(OBJ(ptr), c, &xreg, &yreg);
	if (!err)
		receive(env, self, "setInputCompRegInfo", "(II)V", xreg, yreg);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputBytesReadInfoNative)(JNIEnv *env, jobject self, jlong ptr)
{
	if (!OBJ(ptr)->in && !OBJ(ptr)->raw)
		return AW_ERR_INPUT_NOTSET;
	receive(env, self, "setInputBytesReadInfo", "(I)V", (jint)OBJ(ptr)->bytes_read);
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputDecoderStatusNative)(JNIEnv *env, jobject self, jlong ptr)
{
	int status;
	int err = aw_decoder_status(OBJ(ptr), &status);
	if (!err)
		receive(env, self, "setOutputDecoderStatus", "(I)V", status);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputJ2kCapabilitiesInfoNative)(JNIEnv *env, jobject self, jlong ptr)
{
	int rsiz;
	int err = aw_capabilities(OBJ(ptr), &rsiz);
	if (!err)
		receive(env, self, "setInputCapabilities", "(I)V", rsiz);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputJ2kMCTNumCollectionsNative)(JNIEnv *env, jobject self, jlong ptr, jint level)
{
	int count;
	int err = aw_mct_collections(OBJ(ptr), level, &count);
	if (!err)
		receive(env, self, "setInputMCTNumCollections", "(I)V", count);
	return err;
}

/* ---------------------------------------------------------------- decode options */

JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kQualLevelNative)(JNIEnv *env, jobject self, jlong ptr, jint layers)
{
	return aw_set_int(&OBJ(ptr)->qual_level, layers, -1, INT_MAX);
}

/* AwJ2k hands on x0, y0, x1, y1 in that order */
JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kRegionLevelNative)(JNIEnv *env, jobject self, jlong ptr, jint x0, jint y0, jint x1, jint y1)
{
	return aw_set_region(OBJ(ptr), x0, y0, x1, y1);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kSelectedChannelNative)(JNIEnv *env, jobject self, jlong ptr, jint c)
{
	return aw_set_channels(OBJ(ptr), c, 1);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kSelectedChannelRangeNative)(JNIEnv *env, jobject self, jlong ptr, jint start, jint count)
{
	return aw_set_channels(OBJ(ptr), start, count);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kSelectedTileNative)(JNIEnv *env, jobject self, jlong ptr, jint tile)
{
	return aw_set_int(&OBJ(ptr)->tile, tile, -1, INT_MAX);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kProgLevelNative)(JNIEnv *env, jobject self, jlong ptr, jint level)
{
	return aw_set_int(&OBJ(ptr)->prog_level, level, -1, INT_MAX);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kErrorHandlingNative)(JNIEnv *env, jobject self, jlong ptr, jint mode)
{
	return aw_set_int(&OBJ(ptr)->strict, mode, 0, 1);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kColorLevelNative)(JNIEnv *env, jobject self, jlong ptr, jint full, jint levels)
{
	return aw_set_color_level(OBJ(ptr), full, levels);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kMCTResolutionLevelNative)(JNIEnv *env, jobject self, jlong ptr, jint channel, jint level)
{
	return aw_set_mct_level(OBJ(ptr), channel, level);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputJp2ColorProfileOptionNative)(JNIEnv *env, jobject self, jlong ptr, jlong option)
{
	OBJ(ptr)->jp2_cp_option = option;
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kSetInputDcmFrameIndexNative)(JNIEnv *env, jobject self, jlong ptr, jint frame)
{
	return aw_set_int(&OBJ(ptr)->dcm_frame, frame, 0, INT_MAX);
}

JNIEXPORT jint NATIVE(AwJ2kSetInternalOptionNative)(JNIEnv *env, jobject self, jlong ptr, jint option, jint value)
{
	return aw_set_internal(OBJ(ptr), option, value);
}

JNIEXPORT void NATIVE(AwJ2kEnableErrorProtection)(JNIEnv *env, jclass cls, jboolean enable)
{
	aw_enable_error_protection(enable);
}


JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kResLevelNative)(JNIEnv *env, jobject self, jlong ptr, jint full, jint level)
{
	return aw_set_int(&OBJ(ptr)->res_level, level, -1, INT_MAX);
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

/* ---------------------------------------------------------------- rate control */

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kRatioNative)(JNIEnv *env, jobject self, jlong ptr, jfloat ratio)
{
	return aw_set_target(OBJ(ptr), -1, AW_TARGET_RATIO, ratio);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kBitrateNative)(JNIEnv *env, jobject self, jlong ptr, jfloat bits)
{
	return aw_set_target(OBJ(ptr), -1, AW_TARGET_BITRATE, bits);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kFileSizeNative)(JNIEnv *env, jobject self, jlong ptr, jint bytes)
{
	return aw_set_target(OBJ(ptr), -1, AW_TARGET_SIZE, (float)bytes);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kPsnrNative)(JNIEnv *env, jobject self, jlong ptr, jfloat psnr)
{
	return aw_set_target(OBJ(ptr), -1, AW_TARGET_PSNR, psnr);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kLayersNative)(JNIEnv *env, jobject self, jlong ptr, jint layers)
{
	return aw_set_int(&OBJ(ptr)->layers, layers, 1, AW_MAX_LAYERS);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kLayerRatioNative)(JNIEnv *env, jobject self, jlong ptr, jint layer, jfloat ratio)
{
	return aw_set_target(OBJ(ptr), layer, AW_TARGET_RATIO, ratio);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kLayerBitrateNative)(JNIEnv *env, jobject self, jlong ptr, jint layer, jfloat bits)
{
	return aw_set_target(OBJ(ptr), layer, AW_TARGET_BITRATE, bits);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kLayerSizeNative)(JNIEnv *env, jobject self, jlong ptr, jint layer, jint bytes)
{
	return aw_set_target(OBJ(ptr), layer, AW_TARGET_SIZE, (float)bytes);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kLayerPsnrNative)(JNIEnv *env, jobject self, jlong ptr, jint layer, jfloat psnr)
{
	return aw_set_target(OBJ(ptr), layer, AW_TARGET_PSNR, psnr);
}

/* the Ex forms: their first value, a flag or a channel, is recorded */
static jint layer_target_ex(jlong ptr, jint first, jint layer, int kind, jfloat value)
{
	if (first < -1)
		return AW_ERR_BAD_PARAMETER;
	int err = aw_set_target(OBJ(ptr), layer, kind, value);
	if (!err)
		OBJ(ptr)->rec[REC_LAYER_FIRST] = first;
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kLayerRatioExNative)(JNIEnv *env, jobject self, jlong ptr, jint flag, jint layer, jfloat ratio)
{
	return layer_target_ex(ptr, flag, layer, AW_TARGET_RATIO, ratio);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kLayerBitrateExNative)(JNIEnv *env, jobject self, jlong ptr, jint flag, jint layer, jfloat bits)
{
	return layer_target_ex(ptr, flag, layer, AW_TARGET_BITRATE, bits);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kLayerSizeExNative)(JNIEnv *env, jobject self, jlong ptr, jint flag, jint layer, jint bytes)
{
	return layer_target_ex(ptr, flag, layer, AW_TARGET_SIZE, (float)bytes);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kLayerPsnrExNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jint layer, jfloat psnr)
{
	return layer_target_ex(ptr, c, layer, AW_TARGET_PSNR, psnr);
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputJ2kEncoderStatusNative)(JNIEnv *env, jobject self, jlong ptr)
{
	receive(env, self, "setOutputEncoderStatus", "(I)I", OBJ(ptr)->enc_status);
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputJ2kLayerPsnrEstimateNative)(JNIEnv *env, jobject self, jlong ptr, jint layer)
{
	float psnr;
	int err = aw_layer_psnr(OBJ(ptr), layer, &psnr);
	if (!err)
		receive(env, self, "setOutputPsnr", "(F)I", (double)psnr);
	return err;
}

/* RD slopes are recorded; a layer answers its own, else the whole image's */
static jint record_slope(jlong ptr, jint first, jint layer, jfloat slope)
{
	if (first < -1 || layer < -1 || layer >= AW_MAX_LAYERS || !(slope >= 0))
		return AW_ERR_BAD_PARAMETER;
	if (layer < 0)
		OBJ(ptr)->rec[REC_RDSLOPE] = slope;
	else
		OBJ(ptr)->layer_rdslope[layer] = slope;
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kRDSlopeNative)(JNIEnv *env, jobject self, jlong ptr, jfloat slope)
{
	return record_slope(ptr, -1, -1, slope);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kLayerRDSlopeNative)(JNIEnv *env, jobject self, jlong ptr, jint layer, jfloat slope)
{
	return layer < 0 ? AW_ERR_BAD_PARAMETER : record_slope(ptr, -1, layer, slope);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kLayerRDSlopeExNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jint layer, jfloat slope)
{
	return layer < 0 ? AW_ERR_BAD_PARAMETER : record_slope(ptr, c, layer, slope);
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputJ2kLayerRDSlopeNative)(JNIEnv *env, jobject self, jlong ptr, jint layer)
{
	if (layer < 0 || layer >= AW_MAX_LAYERS)
		return AW_ERR_INDEX;
	float slope = !isnan(OBJ(ptr)->layer_rdslope[layer]) ? OBJ(ptr)->layer_rdslope[layer] : OBJ(ptr)->rec[REC_RDSLOPE];
	if (isnan(slope))
		return AW_ERR_CALL_SEQUENCE;
	receive(env, self, "setOutputLayerRDSlope", "(F)I", (double)slope);
	return AW_OK;
}

/* ---------------------------------------------------------------- coding options */

/* records a value of an option that no library here has, when ok */
static jint record(jlong ptr, int slot, int ok, double value)
{
	if (!ok)
		return AW_ERR_BAD_PARAMETER;
	OBJ(ptr)->rec[slot] = (float)value;
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kToleranceNative)(JNIEnv *env, jobject self, jlong ptr, jfloat tolerance)
{
	return record(ptr, REC_TOLERANCE, tolerance >= 0, tolerance);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kLambdaNative)(JNIEnv *env, jobject self, jlong ptr, jfloat lambda)
{
	return record(ptr, REC_LAMBDA, lambda >= 0, lambda);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kQuantOptionsNative)(JNIEnv *env, jobject self, jlong ptr, jint quant)
{
	return record(ptr, REC_QUANT, quant >= 0 && quant <= 2, quant);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kChanQuantNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jint quant)
{
	return record(ptr, REC_QUANT, c >= -1 && quant >= 0 && quant <= 2, quant);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kChanQuantExNative)(JNIEnv *env, jobject self, jlong ptr, jint first, jint c, jint quant)
{
	return record(ptr, REC_QUANT, first >= -1 && c >= -1 && quant >= 0 && quant <= 2, quant);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kQuantBinwidthScaleNative)(JNIEnv *env, jobject self, jlong ptr, jfloat scale)
{
	return record(ptr, REC_BINWIDTH, scale >= 0, scale);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kQuantBinwidthScaleExNative)(JNIEnv *env, jobject self, jlong ptr, jint level, jint orientation,
                                                                   jfloat scale)
{
	return record(ptr, REC_BINWIDTH, level >= -1 && orientation >= -1 && orientation <= 3 && scale >= 0, scale);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kPredOffsetNative)(JNIEnv *env, jobject self, jlong ptr, jint bytes)
{
	return record(ptr, REC_PRED_OFFSET, bytes >= 0, bytes);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kPredOffsetExNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jint passes)
{
	return record(ptr, REC_PRED_OFFSET, c >= -1 && passes >= 0, passes);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kGuardBitsNative)(JNIEnv *env, jobject self, jlong ptr, jint bits)
{
	return aw_set_int(&OBJ(ptr)->guard_bits, bits, 0, 7);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kGuardBitsExNative)(JNIEnv *env, jobject self, jlong ptr, jint level, jint orientation, jint bits)
{
	return record(ptr, REC_GUARD_EX, level >= -1 && orientation >= -1 && orientation <= 3 && bits >= 0 && bits <= 7, bits);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kTransformWeightNative)(JNIEnv *env, jobject self, jlong ptr, jint level, jint orientation,
                                                              jint c, jint layer, jfloat weight)
{
	return record(ptr, REC_WEIGHT, level >= -1 && orientation >= -1 && orientation <= 3 && c >= -1 && layer >= -1 && weight >= 0, weight);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kWaveletMctNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jint level, jint on)
{
	return record(ptr, REC_WAVELET_MCT, c >= -1 && level >= -1 && (on == 0 || on == 1), on);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kHeaderOptionNative)(JNIEnv *env, jobject self, jlong ptr, jboolean main_only, jboolean limited)
{
	OBJ(ptr)->rec[REC_HEADER_MAIN_ONLY] = main_only;
	return record(ptr, REC_HEADER_LIMITED_LL, 1, limited);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kErrorResExNative)(JNIEnv *env, jobject self, jlong ptr, jint on, jint norms, jint period,
                                                         jint rate, jint limit)
{
	return record(ptr, REC_NORMS, on >= -1 && on <= 1 && norms >= -1 && period >= -1 && rate >= -1 && limit >= -1, norms);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kXformExNative)(JNIEnv *env, jobject self, jlong ptr, jint wavelet, jint levels, jint full,
                                                      jint mct_middle)
{
	int err = full < -1 || full > 1 || mct_middle < -1 ? AW_ERR_BAD_PARAMETER : aw_set_xform(OBJ(ptr), wavelet, levels);
	if (!err) {
		OBJ(ptr)->rec[REC_FULL_XFORM] = full;
		OBJ(ptr)->rec[REC_MCT_MIDDLE] = mct_middle;
	}
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kColorXformNative)(JNIEnv *env, jobject self, jlong ptr, jint mct)
{
	return aw_set_int(&OBJ(ptr)->mct, mct, -1, 1);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kColorXformExNative)(JNIEnv *env, jobject self, jlong ptr, jint type, jint mct)
{
	int err = type < -1 ? AW_ERR_BAD_PARAMETER : Java_com_belvaza_j2k_codec_engine_AwJ2k_AwJ2kSetOutputJ2kColorXformNative(env, self, ptr, mct);
	if (!err)
		OBJ(ptr)->rec[REC_COLOR_TYPE] = type;
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kProgOrderNative)(JNIEnv *env, jobject self, jlong ptr, jint order)
{
	return aw_set_int(&OBJ(ptr)->prog_order, order, -1, 4);
}

/* a pair of values of at least min, into a and b */
static jint set_pair(int *a, int *b, jint x, jint y, int min)
{
	if (x < min || y < min)
		return AW_ERR_BAD_PARAMETER;
	*a = x;
	*b = y;
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kTileSizeNative)(JNIEnv *env, jobject self, jlong ptr, jint w, jint h)
{
	return set_pair(&OBJ(ptr)->tile_w, &OBJ(ptr)->tile_h, w, h, 0);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kTileOffsetNative)(JNIEnv *env, jobject self, jlong ptr, jint x, jint y)
{
	return set_pair(&OBJ(ptr)->tile_x0, &OBJ(ptr)->tile_y0, x, y, 0);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kImageOffsetNative)(JNIEnv *env, jobject self, jlong ptr, jint x, jint y)
{
	return set_pair(&OBJ(ptr)->image_x0, &OBJ(ptr)->image_y0, x, y, 0);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kCblockSizeNative)(JNIEnv *env, jobject self, jlong ptr, jint w, jint h)
{
	return aw_set_cblock(OBJ(ptr), w, h);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kCblockSizeExNative)(JNIEnv *env, jobject self, jlong ptr, jint full, jint c, jint w, jint h)
{
	return full < -1 || c < -1 ? AW_ERR_BAD_PARAMETER : aw_set_cblock(OBJ(ptr), w, h);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kChanPrecSizeNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jint level, jint w, jint h)
{
	return c < -1 ? AW_ERR_BAD_PARAMETER : aw_set_precinct(OBJ(ptr), level, w, h);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kPrecinctSizeExNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jint level, jint orientation,
                                                             jint w, jint h)
{
	return c < -1 || orientation < -1 || orientation > 3 ? AW_ERR_BAD_PARAMETER : aw_set_precinct(OBJ(ptr), level, w, h);
}

/* a code-block coding pass switch, OpenJPEG's mode bit */
static jint set_mode(jlong ptr, int bit, jint on)
{
	if (on != 0 && on != 1)
		return AW_ERR_BAD_PARAMETER;
	OBJ(ptr)->cblk_mode = on ? OBJ(ptr)->cblk_mode | bit : OBJ(ptr)->cblk_mode & ~bit;
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kArithCodingOptNative)(JNIEnv *env, jobject self, jlong ptr, jint sop, jint eph)
{
	if ((sop != 0 && sop != 1) || (eph != 0 && eph != 1))
		return AW_ERR_BAD_PARAMETER;
	OBJ(ptr)->sop = sop;
	OBJ(ptr)->eph = eph;
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kErrorResNative)(JNIEnv *env, jobject self, jlong ptr, jint sop, jint eph, jint segmentation)
{
	int err = (segmentation != 0 && segmentation != 1) ? AW_ERR_BAD_PARAMETER
	        : Java_com_belvaza_j2k_codec_engine_AwJ2k_AwJ2kSetOutputJ2kArithCodingOptNative(env, self, ptr, sop, eph);
	return err ? err : set_mode(ptr, 0x20, segmentation);
}

/* segmentation symbols, termination on each pass, vertically causal context, context reset */
JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kArithCodingOptExNative)(JNIEnv *env, jobject self, jlong ptr, jint segmentation, jint terminate,
                                                               jint causal, jint reset)
{
	jint v[4] = { segmentation, terminate, causal, reset };
	for (int i = 0; i < 4; i++)
		if (v[i] != 0 && v[i] != 1)
			return AW_ERR_BAD_PARAMETER;
	set_mode(ptr, 0x20, segmentation);
	set_mode(ptr, 0x04, terminate);
	set_mode(ptr, 0x08, causal);
	set_mode(ptr, 0x02, reset);
	return AW_OK;
}

/* the Scod bits: SOP (2) and EPH (4) markers; precincts (1) follow the precinct sizes */
JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kCodingStyleNative)(JNIEnv *env, jobject self, jlong ptr, jint style)
{
	if (style < 0 || style > 7)
		return AW_ERR_BAD_PARAMETER;
	OBJ(ptr)->sop = (style & 2) != 0;
	OBJ(ptr)->eph = (style & 4) != 0;
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kTilePartitionDepthNative)(JNIEnv *env, jobject self, jlong ptr, jint depth)
{
	return aw_set_int(&OBJ(ptr)->tile_parts, depth, 0, INT_MAX);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kTileTocNative)(JNIEnv *env, jobject self, jlong ptr)
{
	OBJ(ptr)->tlm = 1;
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kTileDataTocNative)(JNIEnv *env, jobject self, jlong ptr)
{
	OBJ(ptr)->plt = 1;
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kTileDataTocExNative)(JNIEnv *env, jobject self, jlong ptr, jint write, jboolean type)
{
	int err = aw_set_int(&OBJ(ptr)->plt, write, 0, 1);
	if (!err)
		OBJ(ptr)->rec[REC_TOC_TYPE] = type;
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kCompRegNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jint x, jint y)
{
	if (x < 0 || y < 0 || x > 65535 || y > 65535)
		return AW_ERR_BAD_PARAMETER;
	int err = aw_set_chan(OBJ(ptr), c, AW_CHAN_REG_X, x, 0, 0);
	return err ? err : aw_set_chan(OBJ(ptr), c, AW_CHAN_REG_Y, y, 0, 0);
}

/* ---------------------------------------------------------------- comments */

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kAddCommentNative)(JNIEnv *env, jobject self, jlong ptr, jstring text, jint len, jint location,
                                                         jint type)
{
	if (!text || len < 0 || len > (*env)->GetStringLength(env, text))
		return AW_ERR_BAD_PARAMETER;
	/* ISO 8859-1: a byte a character */
	const jchar *chars = (*env)->GetStringChars(env, text, NULL);
	unsigned char *b = malloc(len ? len : 1);
	for (jint i = 0; b && chars && i < len; i++)
		b[i] = (unsigned char)chars[i];
	if (chars)
		(*env)->ReleaseStringChars(env, text, chars);
	int err = b && chars ? aw_set_comment(OBJ(ptr), b, len, location, type) : AW_ERR_MALLOC;
	free(b);
	return err;
}

/* AwJ2k passes buffer length 0: the comment length says how much to take */
JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kAddCommentBinaryNative)(JNIEnv *env, jobject self, jlong ptr, jbyteArray comment, jint buf_len,
                                                               jint len, jint location)
{
	if (!comment || len < 0 || (*env)->GetArrayLength(env, comment) < len)
		return AW_ERR_BAD_INPUT_BUFFER;
	unsigned char *b = len ? array_bytes(env, comment, len) : malloc(1);
	int err = b ? aw_set_comment(OBJ(ptr), b, len, location, 0) : AW_ERR_MALLOC;
	free(b);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kClearComntsNative)(JNIEnv *env, jobject self, jlong ptr)
{
	aw_clear_comments(OBJ(ptr));
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputNumCommentsInfoNative)(JNIEnv *env, jobject self, jlong ptr)
{
	int count;
	int err = aw_read_comments(OBJ(ptr), -1, &count, NULL);
	if (!err)
		receive(env, self, "setInputNumCommentsInfo", "(I)V", count);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputCommentsInfoNative)(JNIEnv *env, jobject self, jlong ptr, jint index)
{
	int count;
	aw_comment cm;
	int err = index < 0 ? AW_ERR_INDEX : aw_read_comments(OBJ(ptr), index, &count, &cm);
	if (!err)
		receive(env, self, "setInputCommentInfo", "([BIII)I", byte_array(env, cm.data, cm.len), cm.len, cm.type, cm.location);
	return err;
}

/* ---------------------------------------------------------------- output geometry */

JNIEXPORT jint NATIVE(AwJ2kSetOutputComGeometryRotationNative)(JNIEnv *env, jobject self, jlong ptr, jint quarters)
{
	OBJ(ptr)->rotation = (quarters % 4 + 4) % 4;
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputComPaddingValueNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jlong value)
{
	return value < 0 || value > 65535 ? AW_ERR_BAD_PARAMETER : aw_set_chan(OBJ(ptr), c, AW_CHAN_PAD_VALUE, (long)value, 0, 0);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputComPaddingLocationNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jint location)
{
	return location < 0 || location > 4 ? AW_ERR_BAD_PARAMETER : aw_set_chan(OBJ(ptr), c, AW_CHAN_PAD_LOCATION, location, 0, 0);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputComBitDepthNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jint depth)
{
	return depth < 1 || depth > 16 ? AW_ERR_BAD_PARAMETER : aw_set_chan(OBJ(ptr), c, AW_CHAN_DEPTH, depth, 0, 0);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputComBitDepthScalingParametersNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jint depth,
                                                                        jfloat scale, jfloat offset)
{
	if (depth < 1 || depth > 16 || !(scale > 0) || isnan(offset))
		return AW_ERR_BAD_PARAMETER;
	return aw_set_chan(OBJ(ptr), c, AW_CHAN_DEPTH, depth, scale, offset);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJpegOptionsNative)(JNIEnv *env, jobject self, jlong ptr, jint quality)
{
	return aw_set_int(&OBJ(ptr)->jpeg_quality, quality, -1, 100);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputComImageSizeNative)(JNIEnv *env, jobject self, jlong ptr, jlong w, jlong h, jint mode)
{
	return aw_set_image_size(OBJ(ptr), (long)w, (long)h, mode);
}

/* ---------------------------------------------------------------- output */

/* the encoded output of the type, handed to the receiver */
static jint output_image(JNIEnv *env, jobject self, jlong ptr, int type, const char *receiver, const char *sig)
{
	unsigned char *out;
	size_t len;
	int err = aw_get_output(OBJ(ptr), type, &out, &len);
	if (err)
		return err;
	receive(env, self, receiver, sig, byte_array(env, out, len));
	free(out);
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputImageNative)(JNIEnv *env, jobject self, jlong ptr)
{
	return output_image(env, self, ptr, OBJ(ptr)->out_type, "setOutputImageData", "([B)I");
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputImageTypeNative)(JNIEnv *env, jobject self, jlong ptr, jint type)
{
	return output_image(env, self, ptr, type, "setOutputImageData", "([B)I");
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputImageJ2kTilePartNative)(JNIEnv *env, jobject self, jlong ptr)
{
	unsigned char *out;
	size_t len;
	int status;
	int err = aw_get_tile_part(OBJ(ptr), &out, &len, &status);
	if (err)
		return err;
	receive(env, self, "setOutputImageData", "([B)I", byte_array(env, out, len));
	receive(env, self, "setOutputEncoderStatus", "(I)I", status);
	free(out);
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputImageByCallbackNative)(JNIEnv *env, jobject self, jlong ptr)
{
	return output_image(env, self, ptr, OBJ(ptr)->out_type, "CallImageCallback", "([B)V");
}

static jint output_file(JNIEnv *env, jlong ptr, jstring name, int type)
{
	char *path = path_of(env, name);
	unsigned char *out = NULL;
	size_t len;
	int err = !path || !*path ? AW_ERR_BAD_OUTPUT_FILENAME : aw_get_output(OBJ(ptr), type, &out, &len);
	if (!err)
		err = aw_write_file(path, out, len);
	free(out);
	free(path);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputImageFileNative)(JNIEnv *env, jobject self, jlong ptr, jstring name)
{
	return output_file(env, ptr, name, OBJ(ptr)->out_type);
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputImageFileTypeNative)(JNIEnv *env, jobject self, jlong ptr, jstring name, jint type)
{
	return output_file(env, ptr, name, type);
}

/* raw bytes of the decoded image, n levels smaller, of channel c (-1: all; -2: all, for the plain receiver) */
static jint output_raw(JNIEnv *env, jobject self, jlong ptr, int downsample, int c, int interleaved, jstring file)
{
	aw_img *img;
	int err = aw_decode(OBJ(ptr), downsample, &img);
	if (!err && c != -2)
		err = aw_select_channel(&img, c);
	if (err) {
		aw_img_free(img);
		return err;
	}
	size_t len;
	char *path = NULL;
	unsigned char *out = aw_raw_bytes(OBJ(ptr), img, interleaved, &len);
	int bits = aw_img_bits(img), stored = (aw_img_maxprec(img) > 8 ? 16 : 8) * img->n;
	if (!out)
		err = AW_ERR_MALLOC;
	else if (file) {
		path = path_of(env, file);
		err = aw_write_file(path, out, len);
		if (!err)
			receive(env, self, "setOutputImageRawFile", "(IIII)I", img->h, img->w, img->n, bits);
	}
	else if (downsample == 0 && c == -2)
		receive(env, self, "setOutputImageRawData", "([BIIII)I", byte_array(env, out, len), img->h, img->w, img->n, bits);
	else
		receive(env, self, "setOutputImageRawDataEx", "([BIIII)I", byte_array(env, out, len), img->h, img->w, img->n, stored);
	free(path);
	free(out);
	aw_img_free(img);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputImageRawNative)(JNIEnv *env, jobject self, jlong ptr, jboolean interleaved)
{
	return output_raw(env, self, ptr, 0, -2, interleaved, NULL);
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputImageRawExNative)(JNIEnv *env, jobject self, jlong ptr, jint c, jboolean interleaved)
{
	return output_raw(env, self, ptr, 0, c, interleaved, NULL);
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputDownsampledImageRawNative)(JNIEnv *env, jobject self, jlong ptr, jboolean interleaved, jint n)
{
	return output_raw(env, self, ptr, n, -1, interleaved, NULL);
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputImageFileRawNative)(JNIEnv *env, jobject self, jlong ptr, jstring name, jboolean interleaved)
{
	return name ? output_raw(env, self, ptr, 0, -1, interleaved, name) : AW_ERR_BAD_OUTPUT_FILENAME;
}

JNIEXPORT jint NATIVE(AwJ2kGetOutputImageRawShortNative)(JNIEnv *env, jobject self, jlong ptr, jint bits, jboolean interleaved)
{
	aw_img *img;
	int err = aw_decode(OBJ(ptr), 0, &img);
	if (err)
		return err;
	size_t len;
	unsigned short *out = aw_raw_shorts(img, bits, interleaved, &len);
	if (out) {
		jshortArray a = (*env)->NewShortArray(env, (jsize)len);
		if (a)
			(*env)->SetShortArrayRegion(env, a, 0, (jsize)len, (const jshort *)out);
		receive(env, self, "setOutputImageRawShortData", "([SIIII)I", a, img->h, img->w, img->n, 16 * img->n);
	}
	free(out);
	aw_img_free(img);
	return out ? AW_OK : AW_ERR_MALLOC;
}

/* ---------------------------------------------------------------- JP2 metadata */

JNIEXPORT jint NATIVE(AwJ2kSetOutputEnumColorspaceNative)(JNIEnv *env, jobject self, jlong ptr, jint cs)
{
	return aw_set_enum_cs(OBJ(ptr), cs);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJp2RestrictedICCProfileNative)(JNIEnv *env, jobject self, jlong ptr, jbyteArray profile, jint len)
{
	unsigned char *b = array_bytes(env, profile, len);
	if (!b)
		return AW_ERR_BAD_INPUT_BUFFER;
	int err = aw_set_icc(OBJ(ptr), b, len);
	free(b);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJp2AddMetadataBoxNative)(JNIEnv *env, jobject self, jlong ptr, jint type, jbyteArray data, jint len,
                                                             jbyteArray uuid, jint uuid_len)
{
	if (!data || len < 0 || (*env)->GetArrayLength(env, data) < len || (uuid_len > 0 && !uuid) || uuid_len < 0
	    || (uuid && (*env)->GetArrayLength(env, uuid) < uuid_len))
		return AW_ERR_BAD_INPUT_BUFFER;
	unsigned char *b = len ? array_bytes(env, data, len) : malloc(1);
	unsigned char *u = uuid_len ? array_bytes(env, uuid, uuid_len) : malloc(1);
	int err = b && u ? aw_add_box(OBJ(ptr), type, b, len, u, uuid_len) : AW_ERR_MALLOC;
	free(b);
	free(u);
	return err;
}

/* n UUIDs and one URL */
JNIEXPORT jint NATIVE(AwJ2kSetOutputJp2AddUUIDInfoBoxNative)(JNIEnv *env, jobject self, jlong ptr, jbyteArray uuid, jint uuid_len,
                                                             jstring url, jint n)
{
	if (!url || n < 1 || uuid_len < 16 * n)
		return AW_ERR_BAD_PARAMETER;
	unsigned char *u = array_bytes(env, uuid, 16 * n);
	char *loc = path_of(env, url);
	int err = u && loc ? aw_add_box(OBJ(ptr), 3, (unsigned char *)loc, strlen(loc), u, 16 * n) : AW_ERR_BAD_INPUT_BUFFER;
	free(u);
	free(loc);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputJp2NumMetadataBoxesNative)(JNIEnv *env, jobject self, jlong ptr, jint type)
{
	int count, nuuid;
	const unsigned char *data, *uuid;
	size_t len;
	int err = aw_input_box(OBJ(ptr), type, -1, &count, &data, &len, &uuid, &nuuid);
	if (!err)
		receive(env, self, "setOutputNumMetadataBoxes", "(I)I", count);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputJp2MetadataBoxNative)(JNIEnv *env, jobject self, jlong ptr, jint type, jint index)
{
	int count, nuuid;
	const unsigned char *data, *uuid;
	size_t len;
	int err = index < 0 ? AW_ERR_INDEX : aw_input_box(OBJ(ptr), type, index, &count, &data, &len, &uuid, &nuuid);
	if (!err)
		receive(env, self, "setOutputMetadataBox", "([B[B)I", byte_array(env, data, len), uuid ? byte_array(env, uuid, 16 * nuuid) : NULL);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputJp2UUIDInfoBoxNative)(JNIEnv *env, jobject self, jlong ptr, jint index)
{
	int count, nuuid;
	const unsigned char *data, *uuid;
	size_t len;
	int err = index < 0 ? AW_ERR_INDEX : aw_input_box(OBJ(ptr), 3, index, &count, &data, &len, &uuid, &nuuid);
	if (!err)
		receive(env, self, "setOutputUUIDInfoBox", "([BI[B)I", byte_array(env, uuid, 16 * nuuid), nuuid, byte_array(env, data, len));
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputJp2EnumColorspaceNative)(JNIEnv *env, jobject self, jlong ptr)
{
	int cs;
	int err = aw_input_enum_cs(OBJ(ptr), &cs);
	if (!err)
		receive(env, self, "setOutputEnumColorspace", "(I)I", cs);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kGetInputJp2RestrictedICCProfileNative)(JNIEnv *env, jobject self, jlong ptr)
{
	const unsigned char *icc;
	size_t len;
	int err = aw_input_icc(OBJ(ptr), &icc, &len);
	if (!err)
		receive(env, self, "setOutputICCProfile", "([B)I", byte_array(env, icc, len));
	return err;
}

/* ---------------------------------------------------------------- ROI and DICOM options: recorded */

static jint roi_image(JNIEnv *env, jlong ptr, jbyteArray image, jint len, jstring name, int type)
{
	unsigned char *b = NULL;
	size_t size = len;
	int err = AW_OK;
	if (name) {
		char *path = path_of(env, name);
		err = aw_read_file(path, &b, &size);
		free(path);
	}
	else if (!(b = array_bytes(env, image, len)))
		err = AW_ERR_BAD_INPUT_BUFFER;
	if (!err)
		err = aw_add_roi_image(OBJ(ptr), b, size, type);
	free(b);
	return err;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kRoiFromImageNative)(JNIEnv *env, jobject self, jlong ptr, jbyteArray image, jint len)
{
	return roi_image(env, ptr, image, len, NULL, 0);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kRoiFromImageTypeNative)(JNIEnv *env, jobject self, jlong ptr, jbyteArray image, jint len, jint type)
{
	return type <= 0 ? AW_ERR_UNKNOWN_TYPE : roi_image(env, ptr, image, len, NULL, type);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kRoiFromFileNative)(JNIEnv *env, jobject self, jlong ptr, jstring name)
{
	return name ? roi_image(env, ptr, NULL, 0, name, 0) : AW_ERR_BAD_INPUT_FILENAME;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kRoiFromImageRawNative)(JNIEnv *env, jobject self, jlong ptr, jbyteArray image, jint rows, jint cols,
                                                              jint depth, jboolean interleaved)
{
	return image ? aw_add_roi_raw(OBJ(ptr), (*env)->GetArrayLength(env, image), rows, cols, depth) : AW_ERR_BAD_INPUT_BUFFER;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kRoiFromFileRawNative)(JNIEnv *env, jobject self, jlong ptr, jstring name, jint rows, jint cols,
                                                             jint depth, jboolean interleaved)
{
	char *path = path_of(env, name);
	unsigned char *b;
	size_t len;
	int err = aw_read_file(path, &b, &len);
	free(path);
	if (err)
		return err;
	free(b);
	return aw_add_roi_raw(OBJ(ptr), len, rows, cols, depth);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kRoiAddShapeNative)(JNIEnv *env, jobject self, jlong ptr, jint shape, jint x, jint y, jint w, jint h)
{
	if ((shape != 0 && shape != 1) || x < 0 || y < 0 || w <= 0 || h <= 0)
		return AW_ERR_BAD_PARAMETER;
	OBJ(ptr)->roi_count++;
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputJ2kClearRoiNative)(JNIEnv *env, jobject self, jlong ptr)
{
	OBJ(ptr)->roi_count = 0;
	return AW_OK;
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputDcmStyleNative)(JNIEnv *env, jobject self, jlong ptr, jint style)
{
	return record(ptr, REC_DCM_STYLE, style >= 0 && style <= 2, style);
}

JNIEXPORT jint NATIVE(AwJ2kSetOutputDcmJpipUrlNative)(JNIEnv *env, jobject self, jlong ptr, jstring url)
{
	char *copy = path_of(env, url);
	if (!copy)
		return AW_ERR_BAD_PARAMETER;
	free(OBJ(ptr)->jpip_url);
	OBJ(ptr)->jpip_url = copy;
	return AW_OK;
}
