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
	return aw_set_qual_level(OBJ(ptr), layers);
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
	return aw_set_tile(OBJ(ptr), tile);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kProgLevelNative)(JNIEnv *env, jobject self, jlong ptr, jint level)
{
	return aw_set_prog_level(OBJ(ptr), level);
}

JNIEXPORT jint NATIVE(AwJ2kSetInputJ2kErrorHandlingNative)(JNIEnv *env, jobject self, jlong ptr, jint mode)
{
	return aw_set_error_handling(OBJ(ptr), mode);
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
	return aw_set_dcm_frame(OBJ(ptr), frame);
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
