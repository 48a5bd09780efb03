/*
 * Stand-in for the native codec library (libawj2k) that cannot be had: the codec object and its
 * work, handed to OpenJPEG (JPEG 2000) and libjpeg (JPEG). Written from the callers in AwJ2k.java
 * and the imageio classes. libawj2k_interface (awj2k_interface.c) binds it to Java.
 */
#ifndef AWJ2K_H
#define AWJ2K_H

#include <stddef.h>

/* error codes, as AwJ2kErrorCodes names them */
#define AW_OK 0
#define AW_ERR_BAD_INPUT_FILENAME (-100)
#define AW_ERR_BAD_OUTPUT_FILENAME (-200)
#define AW_ERR_BAD_INPUT_BUFFER (-300)
#define AW_ERR_INDEX (-2000)
#define AW_ERR_COMPRESS 10
#define AW_ERR_DECOMPRESS 19
#define AW_ERR_IMAGE_MISMATCH 20
#define AW_ERR_BAD_PARAMETER 31
#define AW_ERR_MALLOC 1
#define AW_ERR_FILE_OPEN 100
#define AW_ERR_FILE_CREATE 101
#define AW_ERR_FILE_WRITE 103
#define AW_ERR_FORMAT_MISMATCH 110
#define AW_ERR_INPUT_NOTSET 111
#define AW_ERR_UNKNOWN_TYPE 200
#define AW_ERR_UNSUPPORTED_TYPE 201

/* image types (AW_J2K_FORMAT_*) */
#define AW_RAW 64
#define AW_JPG 71
#define AW_J2K 72
#define AW_JP2 74
#define AW_RAW_INTERLEAVED 75

/* an image: one plane of w * h samples a channel */
typedef struct aw_img {
	int w, h, n;
	int *prec;
	int *sgnd;
	int *data;
} aw_img;

typedef struct aw_j2k {
	/* compressed input */
	unsigned char *in;
	size_t in_len;
	int in_type;
	/* raw input */
	aw_img *raw;
	int raw_endian_in;
	/* decode options */
	int res_level;
	float rvalue;
	int qual_level;
	int region[4];
	int chan_start, chan_count;
	int tile;
	int prog_level;
	int strict;
	/* decode options only recorded */
	int color_full, color_levels;
	int mct_channel, mct_level;
	long long jp2_cp_option;
	int dcm_frame;
	int internal[8];
	/* bytes the last decode read */
	size_t bytes_read;
	/* encode options */
	int out_type;
	int wavelet;
	int levels;
	float ratio;
	int jpeg_quality;
	/* output geometry */
	long size_w, size_h;
	int size_mode;
	int raw_endian_out;
} aw_j2k;

aw_img *aw_img_new(int w, int h, int n, int prec);
void aw_img_free(aw_img *img);
int aw_img_maxprec(const aw_img *img);
int aw_img_bits(const aw_img *img);

aw_j2k *aw_create(void);
void aw_destroy(aw_j2k *o);
void aw_reset_input_options(aw_j2k *o);
void aw_reset_output_options(aw_j2k *o);
int aw_version(char *text, size_t size);

int aw_set_input(aw_j2k *o, const unsigned char *buf, size_t len, int type);
int aw_set_input_raw(aw_j2k *o, const void *buf, size_t count, int wide, int rows, int cols, int bands,
                     int nbits, int interleaved);
int aw_image_info(aw_j2k *o, int *rows, int *cols, int *channels, int *bpp);

/* facts of a JPEG 2000 input */
typedef struct aw_facts {
	int w, h, n, x0, y0;
	int tx0, ty0, tdx, tdy, tw, th;
	int order, numres, layers, precincts;
} aw_facts;
int aw_facts_of(aw_j2k *o, aw_facts *f);
/* bits and subsampling (y, x) of channel c */
int aw_channel_info(aw_j2k *o, int c, int *bpp, int *dy, int *dx);
int aw_prog_levels(const aw_facts *f);
int aw_prog_byte_count(aw_j2k *o, int level, size_t *count);
int aw_prog_available(aw_j2k *o, const aw_facts *f);
int aw_capabilities(aw_j2k *o, int *rsiz);
int aw_comp_reg(aw_j2k *o, int c, int *xreg, int *yreg);
int aw_mct_collections(aw_j2k *o, int level, int *count);
int aw_decoder_status(aw_j2k *o, int *status);

int aw_set_qual_level(aw_j2k *o, int layers);
int aw_set_region(aw_j2k *o, int x0, int y0, int x1, int y1);
int aw_set_channels(aw_j2k *o, int start, int count);
int aw_set_tile(aw_j2k *o, int tile);
int aw_set_prog_level(aw_j2k *o, int level);
int aw_set_error_handling(aw_j2k *o, int resilient_off);
int aw_set_color_level(aw_j2k *o, int full, int levels);
int aw_set_mct_level(aw_j2k *o, int channel, int level);
int aw_set_dcm_frame(aw_j2k *o, int frame);
int aw_set_internal(aw_j2k *o, int option, int value);
void aw_enable_error_protection(int enable);
int aw_read_file(const char *path, unsigned char **buf, size_t *len);
int aw_write_file(const char *path, const unsigned char *buf, size_t len);

int aw_set_output_type(aw_j2k *o, int type);
int aw_set_xform(aw_j2k *o, int wavelet, int levels);
int aw_set_ratio(aw_j2k *o, float ratio);
int aw_set_jpeg_options(aw_j2k *o, int quality);
int aw_set_image_size(aw_j2k *o, long w, long h, int mode);
int aw_set_res_level(aw_j2k *o, int full, int level);
int aw_set_rvalue(aw_j2k *o, float r);

/* decodes (or copies) the input with the decode options, n levels smaller, and the output geometry applied */
int aw_decode(aw_j2k *o, int downsample, aw_img **out);
/* samples as bytes: one a sample up to 8 bits, else two in the output raw endianness */
unsigned char *aw_raw_bytes(aw_j2k *o, const aw_img *img, int interleaved, size_t *len);
/* the image with channel c alone, or itself for -1 */
int aw_select_channel(aw_img **img, int c);
/* samples as shorts, scaled to bits (0 or less: their own depth) */
unsigned short *aw_raw_shorts(const aw_img *img, int bits, int interleaved, size_t *len);
/* the encoded output image of the output type */
int aw_get_output(aw_j2k *o, int type, unsigned char **out, size_t *len);

#endif
