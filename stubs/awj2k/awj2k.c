/*
 * Stand-in for the native codec library (libawj2k) that cannot be had. The codec object keeps its
 * input and options; JPEG 2000 work is handed to OpenJPEG, JPEG work to libjpeg.
 */
#include "awj2k.h"

#include <math.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <jpeglib.h>
#include <openjpeg.h>

/* ---------------------------------------------------------------- images */

aw_img *aw_img_new(int w, int h, int n, int prec)
{
	aw_img *img = calloc(1, sizeof(aw_img));
	if (!img)
		return NULL;
	img->w = w;
	img->h = h;
	img->n = n;
	img->prec = calloc(n, sizeof(int));
	img->sgnd = calloc(n, sizeof(int));
	img->data = calloc((size_t)w * h * n, sizeof(int));
	if (!img->prec || !img->sgnd || !img->data) {
		aw_img_free(img);
		return NULL;
	}
	for (int c = 0; c < n; c++)
		img->prec[c] = prec;
	return img;
}

void aw_img_free(aw_img *img)
{
	if (!img)
		return;
	free(img->prec);
	free(img->sgnd);
	free(img->data);
	free(img);
}

int aw_img_maxprec(const aw_img *img)
{
	int p = 0;
	for (int c = 0; c < img->n; c++)
		if (img->prec[c] > p)
			p = img->prec[c];
	return p;
}

/* bits of all channels together */
int aw_img_bits(const aw_img *img)
{
	int bits = 0;
	for (int c = 0; c < img->n; c++)
		bits += img->prec[c];
	return bits;
}

static aw_img *img_copy(const aw_img *src)
{
	aw_img *img = aw_img_new(src->w, src->h, src->n, 0);
	if (!img)
		return NULL;
	memcpy(img->prec, src->prec, src->n * sizeof(int));
	memcpy(img->sgnd, src->sgnd, src->n * sizeof(int));
	memcpy(img->data, src->data, (size_t)src->w * src->h * src->n * sizeof(int));
	return img;
}

/* ---------------------------------------------------------------- object */

aw_j2k *aw_create(void)
{
	aw_j2k *o = calloc(1, sizeof(aw_j2k));
	if (!o)
		return NULL;
	aw_reset_input_options(o);
	aw_reset_output_options(o);
	return o;
}

void aw_destroy(aw_j2k *o)
{
	free(o->in);
	aw_img_free(o->raw);
	free(o);
}

void aw_reset_input_options(aw_j2k *o)
{
	o->res_level = -1;
	o->rvalue = -1;
}

void aw_reset_output_options(aw_j2k *o)
{
	o->out_type = AW_J2K;
	o->wavelet = -1;
	o->levels = -1;
	o->ratio = 0;
	o->jpeg_quality = 0;
	o->size_w = o->size_h = 0;
	o->size_mode = -1;
	o->raw_endian_out = 0;
}

/* the OpenJPEG version as text, and as a number: 2.5.0 gives 20500 */
int aw_version(char *text, size_t size)
{
	int major = 0, minor = 0, patch = 0;
	const char *v = opj_version();
	sscanf(v, "%d.%d.%d", &major, &minor, &patch);
	snprintf(text, size, "awj2k stand-in on OpenJPEG %s and libjpeg %d", v, JPEG_LIB_VERSION);
	return major * 10000 + minor * 100 + patch;
}

/* ---------------------------------------------------------------- input */

static const unsigned char JP2_SIGNATURE[12] = { 0, 0, 0, 12, 'j', 'P', ' ', ' ', 0x0D, 0x0A, 0x87, 0x0A };

static int sniff_type(const unsigned char *b, size_t len)
{
	if (len >= 2 && b[0] == 0xFF && b[1] == 0xD8)
		return AW_JPG;
	if (len >= 4 && b[0] == 0xFF && b[1] == 0x4F && b[2] == 0xFF && b[3] == 0x51)
		return AW_J2K;
	if (len >= 12 && memcmp(b, JP2_SIGNATURE, 12) == 0)
		return AW_JP2;
	return 0;
}

int aw_set_input(aw_j2k *o, const unsigned char *buf, size_t len, int type)
{
	if (!buf || len == 0)
		return AW_ERR_BAD_INPUT_BUFFER;
	if (type <= 0)
		type = sniff_type(buf, len);
	if (type != AW_JPG && type != AW_J2K && type != AW_JP2)
		return AW_ERR_UNSUPPORTED_TYPE;
	unsigned char *copy = malloc(len);
	if (!copy)
		return AW_ERR_MALLOC;
	memcpy(copy, buf, len);
	free(o->in);
	aw_img_free(o->raw);
	o->raw = NULL;
	o->in = copy;
	o->in_len = len;
	o->in_type = type;
	return AW_OK;
}

static int host_is_little(void)
{
	unsigned short one = 1;
	return *(unsigned char *)&one == 1;
}

/* whether two-byte samples of this endianness (0 this machine, 1 little, 2 big) are little-endian */
static int little_endian(int endian)
{
	return endian == 0 ? host_is_little() : endian == 1;
}

/* buf holds count elements: bytes, or shorts when wide */
int aw_set_input_raw(aw_j2k *o, const void *buf, size_t count, int wide, int rows, int cols, int bands,
                     int nbits, int interleaved)
{
	if (!buf)
		return AW_ERR_BAD_INPUT_BUFFER;
	if (rows <= 0 || cols <= 0 || bands <= 0)
		return AW_ERR_BAD_PARAMETER;
	int bits = nbits > 0 ? nbits / (bands < 3 ? bands : 3) : (wide ? 16 : 8);
	if (bits < 1 || bits > 16)
		return AW_ERR_BAD_PARAMETER;
	size_t samples = (size_t)rows * cols * bands;
	int twobytes = !wide && bits > 8;
	if (count < samples * (twobytes ? 2 : 1))
		return AW_ERR_IMAGE_MISMATCH;
	aw_img *img = aw_img_new(cols, rows, bands, bits);
	if (!img)
		return AW_ERR_MALLOC;
	const unsigned char *b = buf;
	const unsigned short *s = buf;
	int little = little_endian(o->raw_endian_in);
	int mask = (1 << bits) - 1;
	size_t plane = (size_t)rows * cols;
	for (int c = 0; c < bands; c++)
		for (size_t i = 0; i < plane; i++) {
			size_t k = interleaved ? i * bands + c : c * plane + i;
			int v;
			if (wide)
				v = s[k];
			else if (twobytes)
				v = little ? b[2 * k] | b[2 * k + 1] << 8 : b[2 * k] << 8 | b[2 * k + 1];
			else
				v = b[k];
			img->data[c * plane + i] = v & mask;
		}
	free(o->in);
	o->in = NULL;
	o->in_len = 0;
	o->in_type = interleaved ? AW_RAW_INTERLEAVED : AW_RAW;
	aw_img_free(o->raw);
	o->raw = img;
	return AW_OK;
}

/* ---------------------------------------------------------------- OpenJPEG streams */

typedef struct {
	unsigned char *p;
	size_t len, cap, pos;
} membuf;

static OPJ_SIZE_T mem_read(void *buf, OPJ_SIZE_T n, void *user)
{
	membuf *m = user;
	if (m->pos >= m->len)
		return (OPJ_SIZE_T)-1;
	if (n > m->len - m->pos)
		n = m->len - m->pos;
	memcpy(buf, m->p + m->pos, n);
	m->pos += n;
	return n;
}

static int mem_reserve(membuf *m, size_t size)
{
	if (size <= m->cap)
		return 1;
	size_t cap = m->cap ? m->cap : 65536;
	while (cap < size)
		cap *= 2;
	unsigned char *p = realloc(m->p, cap);
	if (!p)
		return 0;
	memset(p + m->cap, 0, cap - m->cap);
	m->p = p;
	m->cap = cap;
	return 1;
}

static OPJ_SIZE_T mem_write(void *buf, OPJ_SIZE_T n, void *user)
{
	membuf *m = user;
	if (!mem_reserve(m, m->pos + n))
		return (OPJ_SIZE_T)-1;
	memcpy(m->p + m->pos, buf, n);
	m->pos += n;
	if (m->pos > m->len)
		m->len = m->pos;
	return n;
}

static OPJ_OFF_T mem_skip(OPJ_OFF_T n, void *user)
{
	membuf *m = user;
	if (n < 0 && (size_t)-n > m->pos)
		n = -(OPJ_OFF_T)m->pos;
	if (m->cap == 0 && n > 0 && (size_t)n > m->len - m->pos)
		n = m->len - m->pos;
	if (m->cap && !mem_reserve(m, m->pos + n))
		return -1;
	m->pos += n;
	if (m->cap && m->pos > m->len)
		m->len = m->pos;
	return n;
}

static OPJ_BOOL mem_seek(OPJ_OFF_T n, void *user)
{
	membuf *m = user;
	if (n < 0 || (m->cap == 0 && (size_t)n > m->len))
		return OPJ_FALSE;
	if (m->cap && !mem_reserve(m, n))
		return OPJ_FALSE;
	m->pos = n;
	return OPJ_TRUE;
}

static opj_stream_t *mem_stream(membuf *m, int input)
{
	opj_stream_t *s = opj_stream_create(OPJ_J2K_STREAM_CHUNK_SIZE, input ? OPJ_TRUE : OPJ_FALSE);
	if (!s)
		return NULL;
	opj_stream_set_user_data(s, m, NULL);
	if (input) {
		opj_stream_set_user_data_length(s, m->len);
		opj_stream_set_read_function(s, mem_read);
	}
	else
		opj_stream_set_write_function(s, mem_write);
	opj_stream_set_skip_function(s, mem_skip);
	opj_stream_set_seek_function(s, mem_seek);
	return s;
}

/* ---------------------------------------------------------------- JPEG 2000 decoding */

static unsigned get16(const unsigned char *p)
{
	return p[0] << 8 | p[1];
}

static unsigned long get32(const unsigned char *p)
{
	return (unsigned long)p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3];
}

/* offset of the codestream in a JP2 file (the contents of its jp2c box), or 0 */
static size_t codestream_offset(const unsigned char *b, size_t len, size_t *box)
{
	size_t pos = 0;
	while (pos + 8 <= len) {
		unsigned long long lbox = get32(b + pos);
		size_t head = 8;
		if (lbox == 1 && pos + 16 <= len) {
			lbox = (unsigned long long)get32(b + pos + 8) << 32 | get32(b + pos + 12);
			head = 16;
		}
		if (memcmp(b + pos + 4, "jp2c", 4) == 0) {
			if (box)
				*box = pos;
			return pos + head;
		}
		if (lbox == 0 || lbox < head)
			break;
		pos += lbox;
	}
	return 0;
}

/* end of the first tile-part header (just past its SOD marker), or 0 */
static size_t first_sod_end(const unsigned char *b, size_t len, size_t cs)
{
	size_t pos = cs + 2;
	while (pos + 4 <= len && b[pos] == 0xFF) {
		unsigned marker = get16(b + pos);
		if (marker == 0xFF93)
			return pos + 2;
		pos += 2 + get16(b + pos + 2);
	}
	return 0;
}

/* input bytes cut to r bits per pixel of the codestream, or NULL when all are kept */
static unsigned char *cut_to_rvalue(aw_j2k *o, int w, int h, size_t *len)
{
	size_t box = 0;
	size_t cs = o->in_type == AW_JP2 ? codestream_offset(o->in, o->in_len, &box) : 0;
	double budget = (double)o->rvalue * w * h / 8;
	if (o->rvalue < 0 || !isfinite(budget) || cs + budget >= o->in_len)
		return NULL;
	size_t keep = cs + (size_t)budget;
	size_t sod = first_sod_end(o->in, o->in_len, cs);
	if (keep < sod)
		keep = sod;
	unsigned char *cut = malloc(keep);
	if (!cut)
		return NULL;
	memcpy(cut, o->in, keep);
	if (o->in_type == AW_JP2 && cs == box + 8)
		memset(cut + box, 0, 4); /* the jp2c box now runs to the end of the file */
	*len = keep;
	return cut;
}

static aw_img *from_opj(opj_image_t *im)
{
	int w = im->x1 - im->x0, h = im->y1 - im->y0;
	if (im->numcomps == 0 || im->comps[0].w == 0)
		return NULL;
	/* a reduced resolution gives components smaller than the image area */
	int rw = im->comps[0].w * im->comps[0].dx, rh = im->comps[0].h * im->comps[0].dy;
	if (rw < w || rh < h) {
		w = im->comps[0].w;
		h = im->comps[0].h;
	}
	aw_img *img = aw_img_new(w, h, im->numcomps, 0);
	if (!img)
		return NULL;
	for (unsigned c = 0; c < im->numcomps; c++) {
		opj_image_comp_t *cp = &im->comps[c];
		img->prec[c] = cp->prec;
		img->sgnd[c] = cp->sgnd;
		int *plane = img->data + (size_t)c * w * h;
		if (!cp->data)
			continue;
		/* a subsampled channel is spread over the whole grid */
		for (int y = 0; y < h; y++) {
			unsigned sy = (unsigned)((long long)y * cp->h / h);
			for (int x = 0; x < w; x++) {
				unsigned sx = (unsigned)((long long)x * cp->w / w);
				plane[(size_t)y * w + x] = cp->data[(size_t)sy * cp->w + sx];
			}
		}
	}
	return img;
}

typedef struct {
	opj_codec_t *codec;
	opj_stream_t *stream;
	opj_image_t *image;
	membuf mem;
} opj_dec;

static void opj_dec_close(opj_dec *d)
{
	if (d->stream)
		opj_stream_destroy(d->stream);
	if (d->codec)
		opj_destroy_codec(d->codec);
	if (d->image)
		opj_image_destroy(d->image);
}

static int opj_dec_open(opj_dec *d, const unsigned char *b, size_t len, int type, int reduce)
{
	memset(d, 0, sizeof(*d));
	d->mem.p = (unsigned char *)b;
	d->mem.len = len;
	d->codec = opj_create_decompress(type == AW_JP2 ? OPJ_CODEC_JP2 : OPJ_CODEC_J2K);
	d->stream = mem_stream(&d->mem, 1);
	opj_dparameters_t p;
	opj_set_default_decoder_parameters(&p);
	p.cp_reduce = reduce;
	if (!d->codec || !d->stream || !opj_setup_decoder(d->codec, &p) || !opj_decoder_set_strict_mode(d->codec, OPJ_FALSE)
	    || !opj_read_header(d->stream, d->codec, &d->image)) {
		opj_dec_close(d);
		return AW_ERR_DECOMPRESS;
	}
	return AW_OK;
}

/* resolution levels of the first component, from the header */
static int opj_dec_numres(opj_dec *d)
{
	opj_codestream_info_v2_t *info = opj_get_cstr_info(d->codec);
	int numres = info && info->m_default_tile_info.tccp_info ? info->m_default_tile_info.tccp_info[0].numresolutions : 1;
	opj_destroy_cstr_info(&info);
	return numres;
}

static int decode_j2k(aw_j2k *o, aw_img **out)
{
	opj_dec d;
	int err = opj_dec_open(&d, o->in, o->in_len, o->in_type, 0);
	if (err)
		return err;
	int numres = opj_dec_numres(&d);
	int w = d.image->x1 - d.image->x0, h = d.image->y1 - d.image->y0;
	opj_dec_close(&d);
	if (o->res_level >= numres)
		return AW_ERR_BAD_PARAMETER;
	int reduce = o->res_level < 0 ? 0 : numres - 1 - o->res_level;
	size_t len = o->in_len;
	unsigned char *cut = cut_to_rvalue(o, w, h, &len);
	err = opj_dec_open(&d, cut ? cut : o->in, len, o->in_type, reduce);
	if (!err) {
		if (opj_decode(d.codec, d.stream, d.image) && opj_end_decompress(d.codec, d.stream))
			*out = from_opj(d.image);
		else if (cut && d.image->comps[0].data)
			*out = from_opj(d.image); /* a cut codestream decodes as far as it goes */
		err = *out ? AW_OK : AW_ERR_DECOMPRESS;
		opj_dec_close(&d);
	}
	free(cut);
	return err;
}

/* ---------------------------------------------------------------- JPEG decoding */

typedef struct {
	struct jpeg_error_mgr mgr;
	jmp_buf jump;
} jpeg_err;

static void jpeg_fail(j_common_ptr cinfo)
{
	longjmp(((jpeg_err *)cinfo->err)->jump, 1);
}

static void jpeg_quiet(j_common_ptr cinfo, int level)
{
	(void)cinfo;
	(void)level;
}

static int decode_jpeg(aw_j2k *o, int header_only, aw_img **out)
{
	struct jpeg_decompress_struct cinfo;
	jpeg_err err;
	aw_img *volatile img = NULL;
	JSAMPLE *volatile row = NULL;
	cinfo.err = jpeg_std_error(&err.mgr);
	err.mgr.error_exit = jpeg_fail;
	err.mgr.emit_message = jpeg_quiet;
	if (setjmp(err.jump)) {
		jpeg_destroy_decompress(&cinfo);
		aw_img_free(img);
		free(row);
		return AW_ERR_DECOMPRESS;
	}
	jpeg_create_decompress(&cinfo);
	jpeg_mem_src(&cinfo, o->in, o->in_len);
	jpeg_read_header(&cinfo, TRUE);
	if (header_only)
		jpeg_calc_output_dimensions(&cinfo);
	else
		jpeg_start_decompress(&cinfo);
	int w = cinfo.output_width, h = cinfo.output_height, n = cinfo.output_components;
	img = aw_img_new(w, h, n, 8);
	if (!img)
		longjmp(err.jump, 1);
	if (!header_only) {
		row = malloc((size_t)w * n);
		if (!row)
			longjmp(err.jump, 1);
		size_t plane = (size_t)w * h;
		while (cinfo.output_scanline < cinfo.output_height) {
			int y = cinfo.output_scanline;
			JSAMPROW rows[1] = { row };
			jpeg_read_scanlines(&cinfo, rows, 1);
			for (int x = 0; x < w; x++)
				for (int c = 0; c < n; c++)
					img->data[c * plane + (size_t)y * w + x] = row[x * n + c];
		}
		jpeg_finish_decompress(&cinfo);
		free(row);
	}
	jpeg_destroy_decompress(&cinfo);
	*out = img;
	return AW_OK;
}

/* ---------------------------------------------------------------- decoding */

int aw_image_info(aw_j2k *o, int *rows, int *cols, int *channels, int *bpp)
{
	if (o->raw) {
		*rows = o->raw->h;
		*cols = o->raw->w;
		*channels = o->raw->n;
		*bpp = aw_img_bits(o->raw);
		return AW_OK;
	}
	if (!o->in)
		return AW_ERR_INPUT_NOTSET;
	if (o->in_type == AW_JPG) {
		aw_img *img = NULL;
		int err = decode_jpeg(o, 1, &img);
		if (err)
			return err;
		*rows = img->h;
		*cols = img->w;
		*channels = img->n;
		*bpp = aw_img_bits(img);
		aw_img_free(img);
		return AW_OK;
	}
	opj_dec d;
	int err = opj_dec_open(&d, o->in, o->in_len, o->in_type, 0);
	if (err)
		return err;
	*rows = d.image->y1 - d.image->y0;
	*cols = d.image->x1 - d.image->x0;
	*channels = d.image->numcomps;
	*bpp = 0;
	for (unsigned c = 0; c < d.image->numcomps; c++)
		*bpp += d.image->comps[c].prec;
	opj_dec_close(&d);
	return AW_OK;
}

/* the image resampled to w x h: each output sample averages the input area it covers */
static aw_img *resample(const aw_img *src, int w, int h)
{
	aw_img *img = aw_img_new(w, h, src->n, 0);
	if (!img)
		return NULL;
	memcpy(img->prec, src->prec, src->n * sizeof(int));
	memcpy(img->sgnd, src->sgnd, src->n * sizeof(int));
	for (int c = 0; c < src->n; c++) {
		const int *in = src->data + (size_t)c * src->w * src->h;
		int *plane = img->data + (size_t)c * w * h;
		for (int y = 0; y < h; y++) {
			int y0 = (int)((long long)y * src->h / h), y1 = (int)((long long)(y + 1) * src->h / h);
			if (y1 <= y0)
				y1 = y0 + 1;
			for (int x = 0; x < w; x++) {
				int x0 = (int)((long long)x * src->w / w), x1 = (int)((long long)(x + 1) * src->w / w);
				if (x1 <= x0)
					x1 = x0 + 1;
				long long sum = 0;
				for (int sy = y0; sy < y1; sy++)
					for (int sx = x0; sx < x1; sx++)
						sum += in[(size_t)sy * src->w + sx];
				long long count = (long long)(y1 - y0) * (x1 - x0);
				plane[(size_t)y * w + x] = (int)((sum + count / 2) / count);
			}
		}
	}
	return img;
}

/* the output image size: stretched, or scaled with its aspect ratio kept and centred on padding */
static int apply_size(aw_j2k *o, aw_img **img)
{
	if (o->size_w <= 0 || o->size_h <= 0)
		return AW_OK;
	aw_img *src = *img;
	int w = (int)o->size_w, h = (int)o->size_h;
	if (o->size_mode == -3) {
		aw_img *out = resample(src, w, h);
		if (!out)
			return AW_ERR_MALLOC;
		aw_img_free(src);
		*img = out;
		return AW_OK;
	}
	double scale = fmin((double)w / src->w, (double)h / src->h);
	int sw = (int)lround(src->w * scale), sh = (int)lround(src->h * scale);
	sw = sw < 1 ? 1 : sw > w ? w : sw;
	sh = sh < 1 ? 1 : sh > h ? h : sh;
	aw_img *scaled = resample(src, sw, sh);
	if (!scaled)
		return AW_ERR_MALLOC;
	aw_img_free(src);
	if (o->size_mode == -2) {
		*img = scaled;
		return AW_OK;
	}
	aw_img *out = aw_img_new(w, h, scaled->n, 0);
	if (!out) {
		aw_img_free(scaled);
		return AW_ERR_MALLOC;
	}
	memcpy(out->prec, scaled->prec, scaled->n * sizeof(int));
	memcpy(out->sgnd, scaled->sgnd, scaled->n * sizeof(int));
	int ox = (w - sw) / 2, oy = (h - sh) / 2;
	for (int c = 0; c < scaled->n; c++)
		for (int y = 0; y < sh; y++)
			memcpy(out->data + (size_t)c * w * h + (size_t)(y + oy) * w + ox, scaled->data + (size_t)c * sw * sh + (size_t)y * sw,
			       sw * sizeof(int));
	aw_img_free(scaled);
	*img = out;
	return AW_OK;
}

int aw_decode(aw_j2k *o, aw_img **out)
{
	aw_img *img = NULL;
	int err;
	*out = NULL;
	if (o->raw)
		err = (img = img_copy(o->raw)) ? AW_OK : AW_ERR_MALLOC;
	else if (!o->in)
		err = AW_ERR_INPUT_NOTSET;
	else if (o->in_type == AW_JPG)
		err = decode_jpeg(o, 0, &img);
	else
		err = decode_j2k(o, &img);
	if (!err)
		err = apply_size(o, &img);
	if (err) {
		aw_img_free(img);
		return err;
	}
	*out = img;
	return AW_OK;
}

unsigned char *aw_raw_bytes(aw_j2k *o, const aw_img *img, int interleaved, size_t *len)
{
	int size = aw_img_maxprec(img) > 8 ? 2 : 1;
	int little = little_endian(o->raw_endian_out);
	size_t plane = (size_t)img->w * img->h;
	*len = plane * img->n * size;
	unsigned char *out = malloc(*len ? *len : 1);
	if (!out)
		return NULL;
	for (int c = 0; c < img->n; c++)
		for (size_t i = 0; i < plane; i++) {
			size_t k = interleaved ? i * img->n + c : c * plane + i;
			int v = img->data[c * plane + i];
			if (size == 1)
				out[k] = (unsigned char)v;
			else {
				out[2 * k + !little] = (unsigned char)v;
				out[2 * k + little] = (unsigned char)(v >> 8);
			}
		}
	return out;
}

unsigned short *aw_raw_shorts(const aw_img *img, int bits, int interleaved, size_t *len)
{
	size_t plane = (size_t)img->w * img->h;
	*len = plane * img->n;
	unsigned short *out = malloc((*len ? *len : 1) * sizeof(unsigned short));
	if (!out)
		return NULL;
	if (bits > 16)
		bits = 16;
	for (int c = 0; c < img->n; c++) {
		int prec = img->prec[c];
		int to = bits > 0 ? bits : prec;
		long long from_max = (1LL << prec) - 1, to_max = (1LL << to) - 1;
		for (size_t i = 0; i < plane; i++) {
			size_t k = interleaved ? i * img->n + c : c * plane + i;
			long long v = img->data[c * plane + i];
			out[k] = (unsigned short)(to == prec ? v : (v * to_max + from_max / 2) / from_max);
		}
	}
	return out;
}

/* ---------------------------------------------------------------- encoding */

static int encode_j2k(aw_j2k *o, const aw_img *img, int type, unsigned char **out, size_t *len)
{
	opj_image_cmptparm_t *cmpt = calloc(img->n, sizeof(opj_image_cmptparm_t));
	if (!cmpt)
		return AW_ERR_MALLOC;
	for (int c = 0; c < img->n; c++) {
		cmpt[c].dx = cmpt[c].dy = 1;
		cmpt[c].w = img->w;
		cmpt[c].h = img->h;
		cmpt[c].prec = img->prec[c];
		cmpt[c].sgnd = img->sgnd[c];
	}
	opj_image_t *im = opj_image_create(img->n, cmpt, img->n >= 3 ? OPJ_CLRSPC_SRGB : OPJ_CLRSPC_GRAY);
	free(cmpt);
	if (!im)
		return AW_ERR_MALLOC;
	im->x1 = img->w;
	im->y1 = img->h;
	size_t plane = (size_t)img->w * img->h;
	for (int c = 0; c < img->n; c++)
		memcpy(im->comps[c].data, img->data + c * plane, plane * sizeof(int));

	opj_cparameters_t p;
	opj_set_default_encoder_parameters(&p);
	p.tcp_numlayers = 1;
	p.cp_disto_alloc = 1;
	p.tcp_rates[0] = o->ratio > 1 ? o->ratio : 0;
	p.irreversible = o->wavelet == 0;
	p.tcp_mct = img->n >= 3 ? 1 : 0;
	/* the smallest side bounds the transform levels */
	int side = img->w < img->h ? img->w : img->h, maxres = 1;
	while (maxres < 33 && (1 << maxres) <= side)
		maxres++;
	p.numresolution = o->levels >= 0 ? o->levels + 1 : p.numresolution;
	if (p.numresolution > maxres)
		p.numresolution = maxres;

	membuf m = { 0 };
	int err = AW_ERR_COMPRESS;
	opj_codec_t *codec = opj_create_compress(type == AW_JP2 ? OPJ_CODEC_JP2 : OPJ_CODEC_J2K);
	opj_stream_t *s = mem_reserve(&m, 1) ? mem_stream(&m, 0) : NULL;
	if (codec && s && opj_setup_encoder(codec, &p, im) && opj_start_compress(codec, im, s) && opj_encode(codec, s)
	    && opj_end_compress(codec, s))
		err = AW_OK;
	if (s)
		opj_stream_destroy(s);
	if (codec)
		opj_destroy_codec(codec);
	opj_image_destroy(im);
	if (err) {
		free(m.p);
		return err;
	}
	*out = m.p;
	*len = m.len;
	return AW_OK;
}

static int encode_jpeg(aw_j2k *o, const aw_img *img, unsigned char **out, size_t *len)
{
	if ((img->n != 1 && img->n != 3) || o->jpeg_quality < 0)
		return AW_ERR_UNSUPPORTED_TYPE;
	struct jpeg_compress_struct cinfo;
	jpeg_err err;
	unsigned char *volatile mem = NULL;
	unsigned long size = 0;
	JSAMPLE *volatile row = malloc((size_t)img->w * img->n);
	if (!row)
		return AW_ERR_MALLOC;
	cinfo.err = jpeg_std_error(&err.mgr);
	err.mgr.error_exit = jpeg_fail;
	err.mgr.emit_message = jpeg_quiet;
	if (setjmp(err.jump)) {
		jpeg_destroy_compress(&cinfo);
		free(row);
		free(mem);
		return AW_ERR_COMPRESS;
	}
	jpeg_create_compress(&cinfo);
	jpeg_mem_dest(&cinfo, (unsigned char **)&mem, &size);
	cinfo.image_width = img->w;
	cinfo.image_height = img->h;
	cinfo.input_components = img->n;
	cinfo.in_color_space = img->n == 3 ? JCS_RGB : JCS_GRAYSCALE;
	jpeg_set_defaults(&cinfo);
	if (o->jpeg_quality > 0)
		jpeg_set_quality(&cinfo, o->jpeg_quality, TRUE);
	jpeg_start_compress(&cinfo, TRUE);
	size_t plane = (size_t)img->w * img->h;
	while (cinfo.next_scanline < cinfo.image_height) {
		size_t y = cinfo.next_scanline;
		for (int x = 0; x < img->w; x++)
			for (int c = 0; c < img->n; c++) {
				/* samples deeper than 8 bits keep their top 8 */
				int shift = img->prec[c] > 8 ? img->prec[c] - 8 : 0;
				row[x * img->n + c] = (JSAMPLE)(img->data[c * plane + y * img->w + x] >> shift);
			}
		JSAMPROW rows[1] = { row };
		jpeg_write_scanlines(&cinfo, rows, 1);
	}
	jpeg_finish_compress(&cinfo);
	jpeg_destroy_compress(&cinfo);
	free(row);
	*out = mem;
	*len = size;
	return AW_OK;
}

int aw_get_output(aw_j2k *o, int type, unsigned char **out, size_t *len)
{
	aw_img *img;
	int err = aw_decode(o, &img);
	if (err)
		return err;
	if (type == AW_J2K || type == AW_JP2)
		err = encode_j2k(o, img, type, out, len);
	else if (type == AW_JPG)
		err = encode_jpeg(o, img, out, len);
	else if (type == AW_RAW || type == AW_RAW_INTERLEAVED)
		err = (*out = aw_raw_bytes(o, img, type == AW_RAW_INTERLEAVED, len)) ? AW_OK : AW_ERR_MALLOC;
	else
		err = AW_ERR_UNSUPPORTED_TYPE;
	aw_img_free(img);
	return err;
}

/* ---------------------------------------------------------------- options */

int aw_set_output_type(aw_j2k *o, int type)
{
	if (type != AW_RAW && type != AW_JPG && type != AW_J2K && type != AW_JP2 && type != AW_RAW_INTERLEAVED)
		return AW_ERR_UNSUPPORTED_TYPE;
	o->out_type = type;
	return AW_OK;
}

int aw_set_xform(aw_j2k *o, int wavelet, int levels)
{
	if (wavelet < -1 || wavelet > 1 || levels < -1 || levels > 32)
		return AW_ERR_BAD_PARAMETER;
	o->wavelet = wavelet;
	o->levels = levels;
	return AW_OK;
}

int aw_set_ratio(aw_j2k *o, float ratio)
{
	if (!(ratio >= 0))
		return AW_ERR_BAD_PARAMETER;
	o->ratio = ratio;
	return AW_OK;
}

int aw_set_jpeg_options(aw_j2k *o, int quality)
{
	if (quality < -1 || quality > 100)
		return AW_ERR_BAD_PARAMETER;
	o->jpeg_quality = quality;
	return AW_OK;
}

int aw_set_image_size(aw_j2k *o, long w, long h, int mode)
{
	if (w < 0 || h < 0 || mode < -3 || mode > -1)
		return AW_ERR_BAD_PARAMETER;
	o->size_w = w;
	o->size_h = h;
	o->size_mode = mode;
	return AW_OK;
}

int aw_set_res_level(aw_j2k *o, int full, int level)
{
	(void)full;
	if (level < -1)
		return AW_ERR_BAD_PARAMETER;
	o->res_level = level;
	return AW_OK;
}

int aw_set_rvalue(aw_j2k *o, float r)
{
	if (r < 0 && r != -1)
		return AW_ERR_BAD_PARAMETER;
	o->rvalue = r;
	return AW_OK;
}
