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
#define AW_ERR_JP2_NO_ICC 205
#define AW_ERR_JP2_NO_ENUM_CS 206
#define AW_ERR_CALL_SEQUENCE 208
#define AW_ERR_UNSUPPORTED_TYPE 201

/* image types (AW_J2K_FORMAT_*) */
#define AW_RAW 64
#define AW_JPG 71
#define AW_J2K 72
#define AW_JP2 74
#define AW_RAW_INTERLEAVED 75

/* encoder status */
#define AW_ENCODER_IN_PROGRESS 1
#define AW_ENCODER_COMPLETE 2

/* an image: one plane of w * h samples a channel */
typedef struct aw_img {
	int w, h, n;
	int *prec;
	int *sgnd;
	int *dx, *dy; /* subsampling of each channel in the codestream */
	int *data;
} aw_img;

#define AW_MAX_LAYERS 100

/* a target for a quality layer */
enum { AW_TARGET_NONE, AW_TARGET_RATIO, AW_TARGET_BITRATE, AW_TARGET_SIZE, AW_TARGET_PSNR };

typedef struct aw_target {
	int kind;
	float value;
} aw_target;

/* a comment to write: text or binary, in the main header (-1) or a tile-part header (0) */
typedef struct aw_comment {
	unsigned char *data;
	int len, type, location;
} aw_comment;

/* a metadata box of a JP2 file, whole, and its AW_JP2_MDTYPE_* */
typedef struct aw_box {
	int type;
	unsigned char *bytes;
	size_t len;
} aw_box;

/* output options of a channel */
typedef struct aw_chan {
	long pad_value;
	int pad_location;
	int depth;          /* 0: its own depth */
	float scale, offset; /* scale 0: from its depth to the output depth */
	int reg_x, reg_y;   /* component registration */
} aw_chan;

/* options only recorded, by slot */
enum {
	REC_TOLERANCE, REC_RDSLOPE, REC_LAMBDA, REC_QUANT, REC_BINWIDTH, REC_PRED_OFFSET, REC_FULL_XFORM, REC_MCT_MIDDLE,
	REC_COLOR_TYPE, REC_HEADER_MAIN_ONLY, REC_HEADER_LIMITED_LL, REC_NORMS, REC_DCM_STYLE, REC_TOC_TYPE, REC_LAYER_FIRST,
	REC_GUARD_EX, REC_WEIGHT, REC_WAVELET_MCT, REC_COUNT
};

typedef struct aw_j2k {
	/* compressed input */
	unsigned char *in;
	size_t in_len;
	int in_type;
	/* raw input */
	aw_img *raw;
	int raw_endian_in;
	int raw_bytes; /* bytes a sample of the raw channels to come */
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
	aw_target final;
	int layers;
	aw_target layer[AW_MAX_LAYERS];
	int jpeg_quality;
	int mct;
	int prog_order;
	int tile_w, tile_h, tile_x0, tile_y0, image_x0, image_y0;
	int cblk_w, cblk_h;
	int prec_w[33], prec_h[33]; /* by resolution level, 0 the smallest; 0 unset */
	int sop, eph, cblk_mode;
	int tile_parts, tlm, plt;
	int guard_bits;
	aw_comment *comments;
	int ncomments;
	/* JP2 metadata */
	int enum_cs;
	unsigned char *icc;
	size_t icc_len;
	aw_box *boxes;
	int nboxes;
	/* ROI masks and shapes, the DICOM JPIP URL: recorded */
	int roi_count;
	char *jpip_url;
	/* encode options only recorded */
	float rec[REC_COUNT];
	float layer_rdslope[AW_MAX_LAYERS];
	/* encoder state: status, and the codestream handed out tile-part by tile-part */
	int enc_status;
	unsigned char *parts;
	size_t parts_len;
	int part_next;
	/* output geometry */
	long size_w, size_h;
	int size_mode;
	int rotation;
	int raw_endian_out;
	aw_chan chan_all;
	aw_chan *chan;
	int nchan;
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
/* a raw image's layout: bits and storage bytes a sample, byte order, sign, sample order */
typedef struct aw_layout {
	int rows, cols, bands, bits, bytes, endian, sgnd, interleaved;
} aw_layout;
/* the layout of nbits within stored bits a sample; stored 0: nbits of up to three channels together */
int aw_raw_layout(aw_j2k *o, aw_layout *l, int rows, int cols, int bands, int nbits, int stored, int wide, int interleaved);
int aw_set_input_raw(aw_j2k *o, const void *buf, size_t count, int wide, const aw_layout *l);
int aw_set_raw_channel(aw_j2k *o, int c, const void *buf, size_t count, int wide);
int aw_set_raw_region(aw_j2k *o, long x, long y, long w, long h, long stride, const void *buf, int wide, int interleaved);
/* decodes a compressed image into channels [c0, c0 + n) (n 0: all, at x, y) of the raw image */
int aw_set_decoded(aw_j2k *o, const unsigned char *buf, size_t len, int c0, int n, long x, long y);
int aw_set_raw_channel_bpp(aw_j2k *o, int c, int bits);
int aw_set_raw_subsampling(aw_j2k *o, int c, int dy, int dx);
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

int aw_set_region(aw_j2k *o, int x0, int y0, int x1, int y1);
int aw_set_channels(aw_j2k *o, int start, int count);
int aw_set_color_level(aw_j2k *o, int full, int levels);
int aw_set_mct_level(aw_j2k *o, int channel, int level);
int aw_set_internal(aw_j2k *o, int option, int value);
void aw_enable_error_protection(int enable);
int aw_read_file(const char *path, unsigned char **buf, size_t *len);
int aw_write_file(const char *path, const unsigned char *buf, size_t len);

/* an option's value, when it lies in [min, max] */
int aw_set_int(int *field, int value, int min, int max);
int aw_set_output_type(aw_j2k *o, int type);
int aw_set_xform(aw_j2k *o, int wavelet, int levels);
int aw_set_target(aw_j2k *o, int layer, int kind, float value);
int aw_set_image_size(aw_j2k *o, long w, long h, int mode);
int aw_set_cblock(aw_j2k *o, int w, int h);
int aw_set_precinct(aw_j2k *o, int level, int w, int h);
int aw_set_comment(aw_j2k *o, const unsigned char *data, int len, int location, int type);
void aw_clear_comments(aw_j2k *o);
enum { AW_CHAN_PAD_VALUE, AW_CHAN_PAD_LOCATION, AW_CHAN_DEPTH, AW_CHAN_REG_X, AW_CHAN_REG_Y };
int aw_set_chan(aw_j2k *o, int c, int field, long value, float scale, float offset);
int aw_set_rvalue(aw_j2k *o, float r);

/* decodes (or copies) the input with the decode options, n levels smaller, and the output geometry applied */
int aw_decode(aw_j2k *o, int downsample, aw_img **out);
/* samples as bytes: one a sample up to 8 bits, else two in the output raw endianness */
unsigned char *aw_raw_bytes(aw_j2k *o, const aw_img *img, int interleaved, size_t *len);
/* the image with channel c alone, or itself for -1 */
int aw_select_channel(aw_img **img, int c);
/* samples as shorts, scaled to bits (0 or less: their own depth) */
unsigned short *aw_raw_shorts(const aw_img *img, int bits, int interleaved, size_t *len);
/* the encoded output image of the type */
int aw_get_output(aw_j2k *o, int type, unsigned char **out, size_t *len);
int aw_get_tile_part(aw_j2k *o, unsigned char **out, size_t *len, int *status);
int aw_layer_psnr(aw_j2k *o, int layer, float *psnr);
/* JP2 metadata: written into JP2 output, read from a JP2 input */
int aw_set_enum_cs(aw_j2k *o, int cs);
int aw_set_icc(aw_j2k *o, const unsigned char *icc, size_t len);
int aw_add_box(aw_j2k *o, int type, const unsigned char *data, size_t len, const unsigned char *uuid, size_t uuid_len);
int aw_input_enum_cs(aw_j2k *o, int *cs);
int aw_input_icc(aw_j2k *o, const unsigned char **icc, size_t *len);
/* box `index` of a type (-1: none), counting them; data, and the UUIDs (count of them), point into the input */
int aw_input_box(aw_j2k *o, int type, int index, int *count, const unsigned char **data, size_t *len, const unsigned char **uuid,
                 int *nuuid);
int aw_add_roi_image(aw_j2k *o, const unsigned char *buf, size_t len, int type);
int aw_add_roi_raw(aw_j2k *o, size_t len, int rows, int cols, int depth);
/* lossless JPEG through dcmtk (awj2k_lossless.cpp) */
int aw_lossless_frame(const unsigned char *b, size_t len, int *prec, int *rows, int *cols, int *n);
int aw_lossless_decode(const unsigned char *in, size_t len, aw_img **out);
int aw_lossless_encode(const aw_img *img, unsigned char **out, size_t *len);
/* counts the comments of the input and finds comment `index` (-1: none) */
int aw_read_comments(aw_j2k *o, int index, int *count, aw_comment *found);

#endif
