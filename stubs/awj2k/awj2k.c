/*
 * Stand-in for the native codec library (libawj2k) that cannot be had. The codec object keeps its
 * input and options; JPEG 2000 work is handed to OpenJPEG, JPEG work to libjpeg.
 */
#include "awj2k.h"

#include <math.h>
#include <stddef.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include <jpeglib.h>
#include <jerror.h>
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
	img->dx = calloc(n, sizeof(int));
	img->dy = calloc(n, sizeof(int));
	img->data = calloc((size_t)w * h * n, sizeof(int));
	if (!img->prec || !img->sgnd || !img->dx || !img->dy || !img->data) {
		aw_img_free(img);
		return NULL;
	}
	for (int c = 0; c < n; c++) {
		img->prec[c] = prec;
		img->dx[c] = img->dy[c] = 1;
	}
	return img;
}

void aw_img_free(aw_img *img)
{
	if (!img)
		return;
	free(img->prec);
	free(img->sgnd);
	free(img->dx);
	free(img->dy);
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

/* a zero w x h image with the n channels of src from c0 on */
static aw_img *img_alike(const aw_img *src, int w, int h, int c0, int n)
{
	aw_img *img = aw_img_new(w, h, n, 0);
	if (!img)
		return NULL;
	memcpy(img->prec, src->prec + c0, n * sizeof(int));
	memcpy(img->sgnd, src->sgnd + c0, n * sizeof(int));
	memcpy(img->dx, src->dx + c0, n * sizeof(int));
	memcpy(img->dy, src->dy + c0, n * sizeof(int));
	return img;
}

static aw_img *img_copy(const aw_img *src)
{
	aw_img *img = img_alike(src, src->w, src->h, 0, src->n);
	if (img)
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
	aw_reset_output_options(o);
	free(o);
}

void aw_reset_input_options(aw_j2k *o)
{
	o->res_level = -1;
	o->rvalue = -1;
	o->qual_level = -1;
	o->region[0] = o->region[1] = o->region[2] = o->region[3] = -1;
	o->chan_start = -1;
	o->chan_count = 0;
	o->tile = -1;
	o->prog_level = -1;
	o->strict = 1;
	o->color_full = o->color_levels = -1;
	o->mct_channel = o->mct_level = -1;
	o->jp2_cp_option = 0;
	o->dcm_frame = 0;
	for (int i = 0; i < 8; i++)
		o->internal[i] = -1;
}

void aw_reset_output_options(aw_j2k *o)
{
	for (int i = 0; i < o->ncomments; i++)
		free(o->comments[i].data);
	for (int i = 0; i < o->nboxes; i++)
		free(o->boxes[i].bytes);
	free(o->comments);
	free(o->boxes);
	free(o->icc);
	free(o->jpip_url);
	free(o->parts);
	free(o->chan);
	/* every field from out_type on is an output option or encoder state */
	memset(&o->out_type, 0, sizeof(aw_j2k) - offsetof(aw_j2k, out_type));
	o->out_type = AW_J2K;
	o->wavelet = o->levels = -1;
	o->layers = 1;
	o->mct = o->prog_order = o->guard_bits = o->enum_cs = -1;
	o->size_mode = -1;
	for (int i = 0; i < REC_COUNT; i++)
		o->rec[i] = NAN;
	for (int i = 0; i < AW_MAX_LAYERS; i++)
		o->layer_rdslope[i] = NAN;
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

/* whether AwJ2kParameters names the image type */
static int known_type(int type)
{
	return (type >= 64 && type <= 91) || type == 128 || type == 129 || (type >= 144 && type <= 148);
}

int aw_set_input(aw_j2k *o, const unsigned char *buf, size_t len, int type)
{
	if (!buf || len == 0)
		return AW_ERR_BAD_INPUT_BUFFER;
	int sniffed = sniff_type(buf, len);
	if (type > 0 && !known_type(type))
		return AW_ERR_UNKNOWN_TYPE;
	if (type > 0 && type != AW_JPG && type != AW_J2K && type != AW_JP2)
		return AW_ERR_UNSUPPORTED_TYPE;
	if (type > 0 && sniffed && sniffed != type)
		return AW_ERR_FORMAT_MISMATCH;
	type = sniffed;
	if (!type)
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
	o->bytes_read = 0;
	return AW_OK;
}

int aw_read_file(const char *path, unsigned char **buf, size_t *len)
{
	if (!path || !*path)
		return AW_ERR_BAD_INPUT_FILENAME;
	FILE *f = fopen(path, "rb");
	if (!f)
		return AW_ERR_FILE_OPEN;
	unsigned char *b = NULL;
	size_t n = 0, cap = 0, got;
	do {
		if (n == cap) {
			unsigned char *nb = realloc(b, cap = cap ? cap * 2 : 65536);
			if (!nb) {
				free(b);
				fclose(f);
				return AW_ERR_MALLOC;
			}
			b = nb;
		}
		got = fread(b + n, 1, cap - n, f);
		n += got;
	} while (got > 0);
	fclose(f);
	*buf = b;
	*len = n;
	return AW_OK;
}

int aw_write_file(const char *path, const unsigned char *buf, size_t len)
{
	if (!path || !*path)
		return AW_ERR_BAD_OUTPUT_FILENAME;
	FILE *f = fopen(path, "wb");
	if (!f)
		return AW_ERR_FILE_CREATE;
	int ok = fwrite(buf, 1, len, f) == len;
	return fclose(f) == 0 && ok ? AW_OK : AW_ERR_FILE_WRITE;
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

int aw_raw_layout(aw_j2k *o, aw_layout *l, int rows, int cols, int bands, int nbits, int stored, int wide, int interleaved)
{
	if (rows <= 0 || cols <= 0 || bands <= 0)
		return AW_ERR_BAD_PARAMETER;
	l->rows = rows;
	l->cols = cols;
	l->bands = bands;
	l->endian = o->raw_endian_in;
	l->sgnd = 0;
	l->interleaved = interleaved;
	if (stored == 0) {
		/* nbits: the bits of up to the first three channels together */
		l->bits = nbits > 0 ? nbits / (bands < 3 ? bands : 3) : (wide ? 16 : 8);
		l->bytes = l->bits > 8 ? 2 : 1;
	}
	else {
		if (stored != 8 && stored != 16)
			return AW_ERR_BAD_PARAMETER;
		l->bits = nbits;
		l->bytes = stored / 8;
	}
	return l->bits < 1 || l->bits > 16 || l->bits > 8 * l->bytes ? AW_ERR_BAD_PARAMETER : AW_OK;
}

/* sample k of a buffer of bytes (size bytes a sample) or of shorts (wide) */
static int sample_at(const void *buf, int wide, int size, int little, size_t k)
{
	const unsigned char *b = buf;
	if (wide)
		return ((const unsigned short *)buf)[k];
	if (size == 1)
		return b[k];
	return little ? b[2 * k] | b[2 * k + 1] << 8 : b[2 * k] << 8 | b[2 * k + 1];
}

/* the significant bits of a sample, sign-extended when signed */
static int sample_value(int v, int bits, int sgnd)
{
	v &= (1 << bits) - 1;
	return sgnd && v >> (bits - 1) ? v - (1 << bits) : v;
}

/* replaces the input by a raw image */
static void set_raw(aw_j2k *o, aw_img *img, const aw_layout *l)
{
	free(o->in);
	o->in = NULL;
	o->in_len = 0;
	o->in_type = l->interleaved ? AW_RAW_INTERLEAVED : AW_RAW;
	aw_img_free(o->raw);
	o->raw = img;
	o->raw_bytes = l->bytes;
	o->bytes_read = 0;
}

/* buf holds count elements: bytes, or shorts when wide; NULL lays out a zero image */
int aw_set_input_raw(aw_j2k *o, const void *buf, size_t count, int wide, const aw_layout *l)
{
	size_t plane = (size_t)l->rows * l->cols;
	int size = wide ? 1 : l->bytes;
	if (buf && count < plane * l->bands * size)
		return AW_ERR_IMAGE_MISMATCH;
	aw_img *img = aw_img_new(l->cols, l->rows, l->bands, l->bits);
	if (!img)
		return AW_ERR_MALLOC;
	int little = little_endian(l->endian);
	for (int c = 0; c < l->bands; c++) {
		img->sgnd[c] = l->sgnd;
		for (size_t i = 0; buf && i < plane; i++) {
			size_t k = l->interleaved ? i * l->bands + c : c * plane + i;
			img->data[c * plane + i] = sample_value(sample_at(buf, wide, size, little, k), l->bits, l->sgnd);
		}
	}
	set_raw(o, img, l);
	return AW_OK;
}

/* fills channel c of the raw image from a plane of count elements */
int aw_set_raw_channel(aw_j2k *o, int c, const void *buf, size_t count, int wide)
{
	if (!o->raw)
		return AW_ERR_CALL_SEQUENCE;
	if (c < 0 || c >= o->raw->n)
		return AW_ERR_INDEX;
	size_t plane = (size_t)o->raw->w * o->raw->h;
	int size = wide ? 1 : o->raw_bytes;
	if (count < plane * size)
		return AW_ERR_IMAGE_MISMATCH;
	int little = little_endian(o->raw_endian_in);
	for (size_t i = 0; i < plane; i++)
		o->raw->data[c * plane + i] = sample_value(sample_at(buf, wide, size, little, i), o->raw->prec[c], o->raw->sgnd[c]);
	return AW_OK;
}

/* places w x h pixels of stride samples each at (x, y) of the raw image */
int aw_set_raw_region(aw_j2k *o, long x, long y, long w, long h, long stride, const void *buf, int wide, int interleaved)
{
	aw_img *img = o->raw;
	if (!img)
		return AW_ERR_CALL_SEQUENCE;
	if (x < 0 || y < 0 || w <= 0 || h <= 0 || stride <= 0)
		return AW_ERR_BAD_PARAMETER;
	if (x + w > img->w || y + h > img->h)
		return AW_ERR_IMAGE_MISMATCH;
	int n = stride < img->n ? (int)stride : img->n;
	for (int c = 0; c < n; c++)
		for (long j = 0; j < h; j++)
			for (long i = 0; i < w; i++) {
				size_t k = interleaved ? (size_t)(j * w + i) * stride + c : (size_t)c * w * h + j * w + i;
				img->data[((size_t)c * img->h + y + j) * img->w + x + i] = sample_value(sample_at(buf, wide, 1, 1, k), img->prec[c], img->sgnd[c]);
			}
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

/* ---------------------------------------------------------------- JPEG 2000 codestream scan */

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

typedef struct {
	size_t start, end; /* from its SOT marker to its end */
	int tile, part, parts;
} tilepart;

typedef struct {
	size_t cs, eoc;   /* codestream start; end, past its EOC marker (0 when missing) */
	int truncated;    /* a tile-part or the EOC marker is cut off */
	int count;
	tilepart *parts;
} cs_scan;

/* called for each marker segment of the main header (tile-part -1) and of the tile-part headers */
typedef void (*marker_fn)(void *user, unsigned marker, const unsigned char *seg, size_t len, int part);

static void scan_codestream(aw_j2k *o, marker_fn fn, void *user, cs_scan *r)
{
	const unsigned char *b = o->in;
	size_t len = o->in_len;
	memset(r, 0, sizeof(*r));
	r->cs = o->in_type == AW_JP2 ? codestream_offset(b, len, NULL) : 0;
	size_t pos = r->cs + 2, part_end = 0;
	int cap = 0;
	for (;;) {
		if (pos + 2 > len || (pos + 4 > len && get16(b + pos) != 0xFFD9))
			break;
		unsigned marker = get16(b + pos);
		if (marker == 0xFFD9) {
			r->eoc = pos + 2;
			return;
		}
		if (marker == 0xFF93) { /* SOD: the tile-part's data runs to its end */
			if (part_end > len)
				break;
			pos = part_end;
			continue;
		}
		size_t seglen = get16(b + pos + 2);
		if (seglen < 2 || pos + 2 + seglen > len)
			break;
		if (marker == 0xFF90 && seglen >= 10) {
			unsigned long psot = get32(b + pos + 6);
			if (r->count == cap) {
				tilepart *parts = realloc(r->parts, (cap = cap ? cap * 2 : 16) * sizeof(tilepart));
				if (!parts)
					break;
				r->parts = parts;
			}
			part_end = psot ? pos + psot : len >= 2 && get16(b + len - 2) == 0xFFD9 ? len - 2 : len + 1;
			tilepart t = { pos, part_end, (int)get16(b + pos + 4), b[pos + 10], b[pos + 11] };
			r->parts[r->count++] = t;
		}
		else if (fn)
			fn(user, marker, b + pos + 4, seglen - 2, r->count - 1);
		pos += 2 + seglen;
	}
	r->truncated = 1;
}

/* in a copy b of a JP2 input that ends elsewhere, the jp2c box now runs to the end of the file */
static void jp2c_to_end(const aw_j2k *o, unsigned char *b)
{
	size_t box = 0;
	if (o->in_type == AW_JP2 && codestream_offset(o->in, o->in_len, &box) == box + 8)
		memset(b + box, 0, 4);
}

/* input bytes cut to keep bytes, or NULL when all are kept */
static unsigned char *cut_input(aw_j2k *o, size_t keep, size_t *len)
{
	if (keep >= o->in_len)
		return NULL;
	unsigned char *cut = malloc(keep);
	if (!cut)
		return NULL;
	memcpy(cut, o->in, keep);
	jp2c_to_end(o, cut);
	*len = keep;
	return cut;
}

/* the start of the first tile-part of the tile that a cut at keep bytes falls in */
static size_t tile_start(aw_j2k *o, size_t keep)
{
	cs_scan scan;
	scan_codestream(o, NULL, NULL, &scan);
	int tile = -1;
	for (int i = 0; i < scan.count; i++)
		if (scan.parts[i].start < keep && keep <= scan.parts[i].end)
			tile = scan.parts[i].tile;
	for (int i = 0; i < scan.count; i++)
		if (scan.parts[i].tile == tile && scan.parts[i].start < keep)
			keep = scan.parts[i].start;
	free(scan.parts);
	return keep;
}

/* the input with the tile-parts of levels 0 to `level` alone, each telling how many its tile keeps, and an EOC marker */
static unsigned char *level_parts(aw_j2k *o, int level, size_t *len)
{
	cs_scan scan;
	scan_codestream(o, NULL, NULL, &scan);
	size_t n = scan.count ? scan.parts[0].start : o->in_len;
	unsigned char *b = malloc(o->in_len + 2);
	if (b) {
		memcpy(b, o->in, n);
		jp2c_to_end(o, b);
	}
	for (int i = 0; b && i < scan.count; i++) {
		tilepart *t = &scan.parts[i];
		size_t end = t->end < o->in_len ? t->end : o->in_len;
		if (t->part > level)
			continue;
		memcpy(b + n, o->in + t->start, end - t->start);
		b[n + 11] = 0;
		for (int j = 0; j < scan.count; j++)
			b[n + 11] += scan.parts[j].tile == t->tile && scan.parts[j].part <= level;
		n += end - t->start;
	}
	free(scan.parts);
	if (b) {
		b[n++] = 0xFF;
		b[n++] = 0xD9;
		*len = n;
	}
	return b;
}

/* the bytes of the input that r bits per pixel of the codestream keep (never fewer than its first tile-part header) */
static size_t rvalue_bytes(aw_j2k *o, int w, int h)
{
	cs_scan scan;
	scan_codestream(o, NULL, NULL, &scan);
	double budget = (double)o->rvalue * w * h / 8;
	size_t keep = o->rvalue < 0 || !isfinite(budget) || budget >= o->in_len ? o->in_len : scan.cs + (size_t)budget;
	/* the first tile-part header, up to its SOD marker, always stays */
	if (scan.count > 0) {
		size_t pos = scan.parts[0].start + 2 + get16(o->in + scan.parts[0].start + 2);
		while (pos + 4 <= o->in_len && get16(o->in + pos) != 0xFF93)
			pos += 2 + get16(o->in + pos + 2);
		if (keep < pos + 2)
			keep = pos + 2;
	}
	free(scan.parts);
	return keep;
}

/* ---------------------------------------------------------------- JPEG 2000 decoding */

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
	int errors;
} opj_dec;

static void count_error(const char *msg, void *user)
{
	(void)msg;
	(*(int *)user)++;
}

static void opj_dec_close(opj_dec *d)
{
	if (d->stream)
		opj_stream_destroy(d->stream);
	if (d->codec)
		opj_destroy_codec(d->codec);
	if (d->image)
		opj_image_destroy(d->image);
}

static int opj_dec_open(opj_dec *d, const unsigned char *b, size_t len, int type, int reduce, int layers, int strict)
{
	memset(d, 0, sizeof(*d));
	d->mem.p = (unsigned char *)b;
	d->mem.len = len;
	d->codec = opj_create_decompress(type == AW_JP2 ? OPJ_CODEC_JP2 : OPJ_CODEC_J2K);
	d->stream = mem_stream(&d->mem, 1);
	opj_dparameters_t p;
	opj_set_default_decoder_parameters(&p);
	p.cp_reduce = reduce;
	p.cp_layer = layers;
	if (!d->codec || !d->stream || !opj_set_error_handler(d->codec, count_error, &d->errors) || !opj_setup_decoder(d->codec, &p)
	    || !opj_decoder_set_strict_mode(d->codec, strict ? OPJ_TRUE : OPJ_FALSE) || !opj_read_header(d->stream, d->codec, &d->image)) {
		opj_dec_close(d);
		return AW_ERR_DECOMPRESS;
	}
	return AW_OK;
}

static void facts_from(opj_dec *d, aw_facts *f)
{
	opj_image_t *im = d->image;
	opj_codestream_info_v2_t *info = opj_get_cstr_info(d->codec);
	memset(f, 0, sizeof(*f));
	f->w = im->x1 - im->x0;
	f->h = im->y1 - im->y0;
	f->n = im->numcomps;
	f->x0 = im->x0;
	f->y0 = im->y0;
	f->numres = 1;
	if (!info)
		return;
	f->tx0 = info->tx0;
	f->ty0 = info->ty0;
	f->tdx = info->tdx;
	f->tdy = info->tdy;
	f->tw = info->tw;
	f->th = info->th;
	f->order = info->m_default_tile_info.prg;
	f->layers = info->m_default_tile_info.numlayers;
	opj_tccp_info_t *tccp = info->m_default_tile_info.tccp_info;
	if (tccp)
		f->numres = tccp[0].numresolutions;
	opj_destroy_cstr_info(&info);
}

static void note_cod(void *user, unsigned marker, const unsigned char *seg, size_t len, int part)
{
	if (marker == 0xFF52 && part < 0) {
		((const unsigned char **)user)[0] = seg;
		((const unsigned char **)user)[1] = seg + len;
	}
}

/* precincts of the first tile's first channel over all resolutions, from the COD segment */
static int precinct_count(aw_j2k *o, const aw_facts *f)
{
	const unsigned char *cod[2] = { NULL, NULL };
	cs_scan scan;
	scan_codestream(o, note_cod, cod, &scan);
	free(scan.parts);
	long long tw = (long long)(f->tx0 + f->tdx < f->x0 + f->w ? f->tx0 + f->tdx : f->x0 + f->w) - (f->tx0 > f->x0 ? f->tx0 : f->x0);
	long long th = (long long)(f->ty0 + f->tdy < f->y0 + f->h ? f->ty0 + f->tdy : f->y0 + f->h) - (f->ty0 > f->y0 ? f->ty0 : f->y0);
	int count = 0;
	for (int r = 0; r < f->numres; r++) {
		/* Scod bit 0: a precinct byte a resolution after the 10 bytes of Scod, SGcod and SPcod */
		int pp = cod[0] && (cod[0][0] & 1) && cod[0] + 10 + r < cod[1] ? cod[0][10 + r] : 0xFF;
		int down = f->numres - 1 - r;
		long long rw = (tw + (1LL << down) - 1) >> down, rh = (th + (1LL << down) - 1) >> down;
		long long pw = 1LL << (pp & 0xF), ph = 1LL << (pp >> 4);
		count += (int)(((rw + pw - 1) / pw ? (rw + pw - 1) / pw : 1) * ((rh + ph - 1) / ph ? (rh + ph - 1) / ph : 1));
	}
	return count;
}

/* whether the input is a JPEG 2000 one, else its error */
static int j2k_input(const aw_j2k *o)
{
	if (o->raw || o->in_type == AW_JPG)
		return AW_ERR_UNSUPPORTED_TYPE;
	return o->in ? AW_OK : AW_ERR_INPUT_NOTSET;
}

int aw_facts_of(aw_j2k *o, aw_facts *f)
{
	int err = j2k_input(o);
	if (err)
		return err;
	opj_dec d;
	err = opj_dec_open(&d, o->in, o->in_len, o->in_type, 0, 0, 0);
	if (err)
		return err;
	facts_from(&d, f);
	opj_dec_close(&d);
	f->precincts = precinct_count(o, f);
	return AW_OK;
}

/* the progression levels: the size of the progression order's first dimension */
int aw_prog_levels(const aw_facts *f)
{
	switch (f->order) {
	case OPJ_LRCP:
		return f->layers;
	case OPJ_RLCP:
	case OPJ_RPCL:
		return f->numres;
	case OPJ_PCRL:
		return f->precincts;
	default:
		return f->n;
	}
}

/* whether a decode region (x0, y0, x1, y1) is off: all -1 or all 0 */
static int whole_image(const int *r)
{
	return r[0] == r[2] && r[1] == r[3] && r[0] == r[1] && r[0] <= 0;
}

static int decode_j2k(aw_j2k *o, int downsample, aw_img **out)
{
	aw_facts f;
	int err = aw_facts_of(o, &f);
	if (err)
		return err;
	if (o->res_level >= f.numres)
		return AW_ERR_BAD_PARAMETER;
	if (o->tile >= f.tw * f.th || o->prog_level >= aw_prog_levels(&f))
		return AW_ERR_INDEX;
	int reduce = o->res_level < 0 ? 0 : f.numres - 1 - o->res_level;
	int layers = o->qual_level > 0 ? o->qual_level : 0;
	int p = o->prog_level;
	if (p >= 0 && f.order == OPJ_LRCP)
		layers = layers && layers < p + 1 ? layers : p + 1;
	else if (p >= 0 && (f.order == OPJ_RLCP || f.order == OPJ_RPCL) && reduce < f.numres - 1 - p)
		reduce = f.numres - 1 - p;
	reduce += downsample;
	if (reduce >= f.numres)
		return AW_ERR_BAD_PARAMETER;
	/* a position progression decodes the tile-parts of its first p + 1 levels */
	aw_j2k view = *o;
	if (p >= 0 && f.order == OPJ_PCRL && !(view.in = level_parts(o, p, &view.in_len)))
		return AW_ERR_MALLOC;

	size_t keep = rvalue_bytes(&view, f.w, f.h), start, len;
	unsigned char *cut;
again:
	len = view.in_len;
	cut = cut_input(&view, keep, &len);
	opj_dec d;
	err = opj_dec_open(&d, cut ? cut : view.in, len, o->in_type, reduce, layers, o->strict && !cut);
	if (!err) {
		int *r = o->region, whole = whole_image(r);
		int ok;
		if (o->tile >= 0)
			ok = opj_get_decoded_tile(d.codec, d.stream, d.image, o->tile);
		else if (!whole && !opj_set_decode_area(d.codec, d.image, f.x0 + r[0], f.y0 + r[1], f.x0 + r[2], f.y0 + r[3]))
			ok = -1;
		else
			ok = opj_decode(d.codec, d.stream, d.image) && opj_end_decompress(d.codec, d.stream);
		/* out of strict mode a damaged or cut codestream decodes as far as it goes */
		if (ok > 0 || (ok == 0 && !(o->strict && !cut) && d.image->comps[0].data))
			*out = from_opj(d.image);
		err = ok < 0 ? AW_ERR_BAD_PARAMETER : *out ? AW_OK : AW_ERR_DECOMPRESS;
		opj_dec_close(&d);
	}
	o->bytes_read = len;
	free(cut);
	/* OpenJPEG refuses a tile whose later tile-parts or EPH-marked packets are cut off: the cut goes back to the tile's start */
	if (err == AW_ERR_DECOMPRESS && keep < view.in_len && (start = tile_start(&view, keep)) < keep) {
		keep = start;
		goto again;
	}
	if (view.in != o->in)
		free(view.in);
	/* a component progression keeps the first p + 1 channels */
	for (int c = p + 1; !err && p >= 0 && f.order == OPJ_CPRL && c < (*out)->n; c++)
		memset((*out)->data + (size_t)c * (*out)->w * (*out)->h, 0, (size_t)(*out)->w * (*out)->h * sizeof(int));
	return err;
}

/* ---------------------------------------------------------------- JPEG decoding */

typedef struct {
	struct jpeg_error_mgr mgr;
	jmp_buf jump;
	int warnings, eof;
} jpeg_err;

static void jpeg_fail(j_common_ptr cinfo)
{
	longjmp(((jpeg_err *)cinfo->err)->jump, 1);
}

static void jpeg_warn(j_common_ptr cinfo, int level)
{
	jpeg_err *err = (jpeg_err *)cinfo->err;
	if (level < 0) {
		err->warnings++;
		err->eof |= err->mgr.msg_code == JWRN_JPEG_EOF;
	}
}

/* libjpeg's error handling: errors jump back, warnings are counted */
static struct jpeg_error_mgr *jpeg_errors(jpeg_err *err)
{
	jpeg_std_error(&err->mgr);
	err->mgr.error_exit = jpeg_fail;
	err->mgr.emit_message = jpeg_warn;
	return &err->mgr;
}

/*
 * decodes the JPEG input, or reads its header alone when out is NULL (size: columns, rows, channels,
 * bits); dy, dx: the subsampling of channel chan; status: 0 whole, 1 cut short, 2 damaged.
 * Lossless JPEG goes to dcmtk.
 */
static int decode_jpeg(aw_j2k *o, int strict, aw_img **out, int *size, int chan, int *dy, int *dx, int *status)
{
	struct jpeg_decompress_struct cinfo;
	jpeg_err err = { .warnings = 0, .eof = 0 };
	aw_img *volatile img = NULL;
	JSAMPLE *volatile row = NULL;
	int prec, rows, cols, n;
	if (aw_lossless_frame(o->in, o->in_len, &prec, &rows, &cols, &n)) {
		if (dy && (chan < 0 || chan >= n))
			return AW_ERR_INDEX;
		if (dy)
			*dy = *dx = 1;
		if (size) {
			size[0] = cols;
			size[1] = rows;
			size[2] = n;
			size[3] = prec;
		}
		int failed = out ? aw_lossless_decode(o->in, o->in_len, out) : AW_OK;
		if (out && !failed)
			o->bytes_read = o->in_len;
		if (status)
			*status = failed ? 2 : 0;
		return failed;
	}
	cinfo.err = jpeg_errors(&err);
	if (setjmp(err.jump)) {
		jpeg_destroy_decompress(&cinfo);
		aw_img_free(img);
		free(row);
		if (status)
			*status = 2;
		return AW_ERR_DECOMPRESS;
	}
	jpeg_create_decompress(&cinfo);
	jpeg_mem_src(&cinfo, o->in, o->in_len);
	jpeg_read_header(&cinfo, TRUE);
	if (dy) {
		if (chan < 0 || chan >= cinfo.num_components) {
			jpeg_destroy_decompress(&cinfo);
			return AW_ERR_INDEX;
		}
		*dy = cinfo.max_v_samp_factor / cinfo.comp_info[chan].v_samp_factor;
		*dx = cinfo.max_h_samp_factor / cinfo.comp_info[chan].h_samp_factor;
	}
	if (!out) {
		jpeg_calc_output_dimensions(&cinfo);
		if (size) {
			size[0] = cinfo.output_width;
			size[1] = cinfo.output_height;
			size[2] = cinfo.output_components;
			size[3] = 8;
		}
	}
	else {
		jpeg_start_decompress(&cinfo);
		int w = cinfo.output_width, h = cinfo.output_height, n = cinfo.output_components;
		img = aw_img_new(w, h, n, 8);
		row = malloc((size_t)w * n);
		if (!img || !row)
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
		o->bytes_read = o->in_len - cinfo.src->bytes_in_buffer;
		free(row);
		row = NULL;
		if (strict && err.warnings)
			longjmp(err.jump, 1);
	}
	jpeg_destroy_decompress(&cinfo);
	if (status)
		*status = !err.warnings ? 0 : err.eof ? 1 : 2;
	if (out)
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
		int size[4];
		int err = decode_jpeg(o, 0, NULL, size, 0, NULL, NULL, NULL);
		*cols = size[0];
		*rows = size[1];
		*channels = size[2];
		*bpp = size[3] * size[2];
		return err;
	}
	opj_dec d;
	int err = opj_dec_open(&d, o->in, o->in_len, o->in_type, 0, 0, 0);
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

int aw_channel_info(aw_j2k *o, int c, int *bpp, int *dy, int *dx)
{
	*dy = *dx = 1;
	if (o->raw) {
		if (c < 0 || c >= o->raw->n)
			return AW_ERR_INDEX;
		*bpp = o->raw->prec[c];
		*dy = o->raw->dy[c];
		*dx = o->raw->dx[c];
		return AW_OK;
	}
	if (!o->in)
		return AW_ERR_INPUT_NOTSET;
	if (o->in_type == AW_JPG) {
		int size[4];
		int err = decode_jpeg(o, 0, NULL, size, c, dy, dx, NULL);
		*bpp = size[3];
		return err;
	}
	opj_dec d;
	int err = opj_dec_open(&d, o->in, o->in_len, o->in_type, 0, 0, 0);
	if (err)
		return err;
	if (c >= 0 && c < (int)d.image->numcomps) {
		*bpp = d.image->comps[c].prec;
		*dy = d.image->comps[c].dy;
		*dx = d.image->comps[c].dx;
	}
	else
		err = AW_ERR_INDEX;
	opj_dec_close(&d);
	return err;
}

/* main header markers that answer the input facts */
typedef struct {
	int mcc;
	const unsigned char *crg;
	size_t crg_len;
} header_markers;

static void note_marker(void *user, unsigned marker, const unsigned char *seg, size_t len, int part)
{
	header_markers *h = user;
	if (part >= 0)
		return;
	if (marker == 0xFF75)
		h->mcc++;
	else if (marker == 0xFF63) {
		h->crg = seg;
		h->crg_len = len;
	}
}

/* the facts of a JPEG 2000 input and the markers of its main header */
static int scan_header(aw_j2k *o, aw_facts *f, header_markers *h)
{
	int err = aw_facts_of(o, f);
	if (err)
		return err;
	cs_scan scan;
	memset(h, 0, sizeof(*h));
	scan_codestream(o, note_marker, h, &scan);
	free(scan.parts);
	return AW_OK;
}

int aw_capabilities(aw_j2k *o, int *rsiz)
{
	int err = j2k_input(o);
	if (err)
		return err;
	size_t cs = o->in_type == AW_JP2 ? codestream_offset(o->in, o->in_len, NULL) : 0;
	if (cs + 8 > o->in_len || get16(o->in + cs + 2) != 0xFF51)
		return AW_ERR_DECOMPRESS;
	*rsiz = get16(o->in + cs + 6);
	return AW_OK;
}

/* component registration from the CRG marker; without one every channel sits at (0, 0) */
int aw_comp_reg(aw_j2k *o, int c, int *xreg, int *yreg)
{
	aw_facts f;
	header_markers h;
	int err = scan_header(o, &f, &h);
	if (err)
		return err;
	if (c < 0 || c >= f.n)
		return AW_ERR_INDEX;
	*xreg = *yreg = 0;
	if (h.crg && h.crg_len >= (size_t)4 * (c + 1)) {
		*xreg = get16(h.crg + 4 * c);
		*yreg = get16(h.crg + 4 * c + 2);
	}
	return AW_OK;
}

/* the MCC marker segments of the main header */
int aw_mct_collections(aw_j2k *o, int level, int *count)
{
	aw_facts f;
	header_markers h;
	int err = scan_header(o, &f, &h);
	if (err)
		return err;
	if (level < -1 || level >= f.numres)
		return AW_ERR_INDEX;
	*count = h.mcc;
	return AW_OK;
}

/* bytes of the input up to the end of the tile-parts that hold progression level `level` */
int aw_prog_byte_count(aw_j2k *o, int level, size_t *count)
{
	aw_facts f;
	int err = aw_facts_of(o, &f);
	if (err)
		return err;
	if (level < 0 || level >= aw_prog_levels(&f))
		return AW_ERR_INDEX;
	cs_scan scan;
	scan_codestream(o, NULL, NULL, &scan);
	size_t end = 0, last = 0;
	for (int i = 0; i < scan.count; i++) {
		if (scan.parts[i].part <= level && scan.parts[i].end > end)
			end = scan.parts[i].end;
		if (scan.parts[i].end > last)
			last = scan.parts[i].end;
	}
	*count = end == last && scan.eoc ? scan.eoc : end < o->in_len ? end : o->in_len;
	free(scan.parts);
	return AW_OK;
}

/* progression levels whose tile-parts, one a tile, the input holds whole */
int aw_prog_available(aw_j2k *o, const aw_facts *f)
{
	cs_scan scan;
	scan_codestream(o, NULL, NULL, &scan);
	int levels = aw_prog_levels(f), split = 0, available = 0;
	for (int i = 0; i < scan.count; i++)
		split |= scan.parts[i].part > 0 || scan.parts[i].parts != 1;
	for (; split && available < levels; available++) {
		int whole = 0;
		for (int i = 0; i < scan.count; i++)
			whole += scan.parts[i].part == available && scan.parts[i].end <= o->in_len;
		if (whole < f->tw * f->th)
			break;
	}
	free(scan.parts);
	return split ? available : scan.truncated ? 0 : levels;
}

/* 0 whole, 1 truncated, 2 damaged */
int aw_decoder_status(aw_j2k *o, int *status)
{
	*status = 0;
	if (o->raw)
		return AW_OK;
	if (!o->in)
		return AW_ERR_INPUT_NOTSET;
	if (o->in_type == AW_JPG) {
		aw_img *img = NULL;
		decode_jpeg(o, 0, &img, NULL, 0, NULL, NULL, status);
		aw_img_free(img);
		return AW_OK;
	}
	cs_scan scan;
	scan_codestream(o, NULL, NULL, &scan);
	free(scan.parts);
	if (scan.truncated) {
		*status = 1;
		return AW_OK;
	}
	opj_dec d;
	if (opj_dec_open(&d, o->in, o->in_len, o->in_type, 0, 0, 1)) {
		*status = 2;
		return AW_OK;
	}
	if (!opj_decode(d.codec, d.stream, d.image) || !opj_end_decompress(d.codec, d.stream) || d.errors)
		*status = 2;
	opj_dec_close(&d);
	return AW_OK;
}

/* the image resampled to w x h: each output sample averages the input area it covers */
static aw_img *resample(const aw_img *src, int w, int h)
{
	aw_img *img = img_alike(src, w, h, 0, src->n);
	if (!img)
		return NULL;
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

static const aw_chan *chan_of(const aw_j2k *o, int c)
{
	return c < o->nchan ? &o->chan[c] : &o->chan_all;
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
	aw_img *out = img_alike(scaled, w, h, 0, scaled->n);
	if (!out) {
		aw_img_free(scaled);
		return AW_ERR_MALLOC;
	}
	for (int c = 0; c < scaled->n; c++) {
		const aw_chan *ch = chan_of(o, c);
		int loc = ch->pad_location;
		/* the padding goes left, right, above, below or around the image */
		int ox = loc == 1 ? w - sw : loc == 2 ? 0 : (w - sw) / 2, oy = loc == 3 ? h - sh : loc == 4 ? 0 : (h - sh) / 2;
		int *plane = out->data + (size_t)c * w * h;
		for (size_t i = 0; i < (size_t)w * h; i++)
			plane[i] = (int)ch->pad_value;
		for (int y = 0; y < sh; y++)
			memcpy(plane + (size_t)(y + oy) * w + ox, scaled->data + (size_t)c * sw * sh + (size_t)y * sw, sw * sizeof(int));
	}
	aw_img_free(scaled);
	*img = out;
	return AW_OK;
}

/* channels [start, start + count) of the image */
static int keep_channels(aw_img **img, int start, int count)
{
	aw_img *src = *img;
	if (start < 0 || count < 1 || start + count > src->n)
		return AW_ERR_INDEX;
	if (count == src->n)
		return AW_OK;
	aw_img *out = img_alike(src, src->w, src->h, start, count);
	if (!out)
		return AW_ERR_MALLOC;
	size_t plane = (size_t)src->w * src->h;
	memcpy(out->data, src->data + start * plane, count * plane * sizeof(int));
	aw_img_free(src);
	*img = out;
	return AW_OK;
}

int aw_select_channel(aw_img **img, int c)
{
	return c == -1 ? AW_OK : keep_channels(img, c, 1);
}

/* the area [x0, x1) x [y0, y1) of the image */
static int crop(aw_img **img, const int *r)
{
	aw_img *src = *img;
	if (r[0] < 0 || r[1] < 0 || r[2] > src->w || r[3] > src->h || r[2] <= r[0] || r[3] <= r[1])
		return AW_ERR_BAD_PARAMETER;
	int w = r[2] - r[0], h = r[3] - r[1];
	aw_img *out = img_alike(src, w, h, 0, src->n);
	if (!out)
		return AW_ERR_MALLOC;
	for (int c = 0; c < src->n; c++)
		for (int y = 0; y < h; y++)
			memcpy(out->data + ((size_t)c * h + y) * w, src->data + ((size_t)c * src->h + y + r[1]) * src->w + r[0], w * sizeof(int));
	aw_img_free(src);
	*img = out;
	return AW_OK;
}

/* the image turned o->rotation quarter turns clockwise */
static int apply_rotation(aw_j2k *o, aw_img **img)
{
	aw_img *src = *img;
	if (o->rotation == 0)
		return AW_OK;
	int w = o->rotation == 2 ? src->w : src->h, h = o->rotation == 2 ? src->h : src->w;
	aw_img *out = img_alike(src, w, h, 0, src->n);
	if (!out)
		return AW_ERR_MALLOC;
	for (int c = 0; c < src->n; c++)
		for (int y = 0; y < src->h; y++)
			for (int x = 0; x < src->w; x++) {
				int tx = o->rotation == 1 ? src->h - 1 - y : o->rotation == 2 ? src->w - 1 - x : y;
				int ty = o->rotation == 1 ? x : o->rotation == 2 ? src->h - 1 - y : src->w - 1 - x;
				out->data[((size_t)c * h + ty) * w + tx] = src->data[((size_t)c * src->h + y) * src->w + x];
			}
	aw_img_free(src);
	*img = out;
	return AW_OK;
}

/* channels with an output bit depth: value * scale + offset, clamped to the depth */
static void apply_depth(aw_j2k *o, aw_img *img)
{
	size_t plane = (size_t)img->w * img->h;
	for (int c = 0; c < img->n; c++) {
		const aw_chan *ch = chan_of(o, c);
		if (ch->depth <= 0)
			continue;
		double max = (1 << ch->depth) - 1;
		double scale = ch->scale != 0 ? ch->scale : max / ((1 << img->prec[c]) - 1);
		for (size_t i = 0; i < plane; i++) {
			double v = floor(img->data[c * plane + i] * scale + ch->offset + 0.5);
			img->data[c * plane + i] = (int)(v < 0 ? 0 : v > max ? max : v);
		}
		img->prec[c] = ch->depth;
		img->sgnd[c] = 0;
	}
}

int aw_decode(aw_j2k *o, int downsample, aw_img **out)
{
	aw_img *img = NULL;
	int err;
	int *r = o->region, whole = whole_image(r);
	*out = NULL;
	if (downsample < 0)
		return AW_ERR_BAD_PARAMETER;
	if (o->raw)
		err = (img = img_copy(o->raw)) ? AW_OK : AW_ERR_MALLOC;
	else if (!o->in)
		err = AW_ERR_INPUT_NOTSET;
	else if (o->in_type == AW_JPG)
		err = decode_jpeg(o, o->strict, &img, NULL, 0, NULL, NULL, NULL);
	else
		err = decode_j2k(o, downsample, &img);
	if (!err && (o->raw || o->in_type == AW_JPG)) {
		/* what OpenJPEG does for a JPEG 2000 input */
		if (!whole)
			err = crop(&img, r);
		if (!err && downsample > 0) {
			if (downsample > 30)
				err = AW_ERR_BAD_PARAMETER;
			else {
				int scale = 1 << downsample;
				aw_img *small = resample(img, (img->w + scale - 1) / scale, (img->h + scale - 1) / scale);
				aw_img_free(img);
				img = small;
				err = img ? AW_OK : AW_ERR_MALLOC;
			}
		}
	}
	if (!err && o->chan_start >= 0)
		err = keep_channels(&img, o->chan_start, o->chan_count);
	if (!err)
		err = apply_size(o, &img);
	if (!err)
		err = apply_rotation(o, &img);
	if (err) {
		aw_img_free(img);
		return err;
	}
	apply_depth(o, img);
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

static void put16(unsigned char *p, unsigned v)
{
	p[0] = (unsigned char)(v >> 8);
	p[1] = (unsigned char)v;
}

static void put32(unsigned char *p, unsigned long v)
{
	put16(p, (unsigned)(v >> 16));
	put16(p + 2, (unsigned)v);
}

/* the quality layers' targets as OpenJPEG's rates, or PSNRs */
static int layer_targets(aw_j2k *o, const aw_img *img, opj_cparameters_t *p)
{
	int layers = o->layers;
	double raw_bytes = 0, pixels = (double)img->w * img->h;
	for (int c = 0; c < img->n; c++)
		raw_bytes += ceil((double)img->w / img->dx[c]) * ceil((double)img->h / img->dy[c]) * img->prec[c] / 8;
	int psnr = o->final.kind == AW_TARGET_PSNR, ratios = o->final.kind != AW_TARGET_NONE && !psnr;
	for (int l = 0; l < layers; l++) {
		psnr |= o->layer[l].kind == AW_TARGET_PSNR;
		ratios |= o->layer[l].kind != AW_TARGET_NONE && o->layer[l].kind != AW_TARGET_PSNR;
	}
	if (psnr && ratios)
		return AW_ERR_BAD_PARAMETER;
	float next = 0;
	for (int l = layers - 1; l >= 0; l--) {
		aw_target t = l == layers - 1 && o->layer[l].kind == AW_TARGET_NONE ? o->final : o->layer[l];
		float v = t.kind == AW_TARGET_BITRATE ? (float)(raw_bytes * 8 / pixels / t.value)
		        : t.kind == AW_TARGET_SIZE    ? (float)(raw_bytes / t.value)
		                                      : t.value;
		if (t.kind == AW_TARGET_NONE && l < layers - 1) /* layers without a target step up from the next */
			v = psnr ? (next > 0 ? next : 48) - 6 : (next > 1 ? next : 5) * 2;
		if (psnr)
			p->tcp_distoratio[l] = v < 1 && t.kind == AW_TARGET_NONE && l < layers - 1 ? 1 : v;
		else
			p->tcp_rates[l] = v > 1 ? v : 0;
		next = v;
	}
	p->tcp_numlayers = layers;
	p->cp_fixed_quality = psnr;
	p->cp_disto_alloc = !psnr;
	return AW_OK;
}

/* the image as OpenJPEG's: subsampled channels average their samples, values kept to their depth */
static opj_image_t *to_opj(aw_j2k *o, const aw_img *img)
{
	opj_image_cmptparm_t *cmpt = calloc(img->n, sizeof(opj_image_cmptparm_t));
	if (!cmpt)
		return NULL;
	int ox = o->image_x0, oy = o->image_y0;
	for (int c = 0; c < img->n; c++) {
		cmpt[c].dx = img->dx[c];
		cmpt[c].dy = img->dy[c];
		cmpt[c].x0 = (ox + img->dx[c] - 1) / img->dx[c];
		cmpt[c].y0 = (oy + img->dy[c] - 1) / img->dy[c];
		cmpt[c].w = (ox + img->w + img->dx[c] - 1) / img->dx[c] - cmpt[c].x0;
		cmpt[c].h = (oy + img->h + img->dy[c] - 1) / img->dy[c] - cmpt[c].y0;
		cmpt[c].prec = img->prec[c];
		cmpt[c].sgnd = img->sgnd[c];
	}
	OPJ_COLOR_SPACE cs = o->enum_cs == 16 ? OPJ_CLRSPC_SRGB : o->enum_cs == 17 ? OPJ_CLRSPC_GRAY : o->enum_cs == 18 ? OPJ_CLRSPC_SYCC
	                   : img->n >= 3 ? OPJ_CLRSPC_SRGB : OPJ_CLRSPC_GRAY;
	opj_image_t *im = opj_image_create(img->n, cmpt, cs);
	if (!im) {
		free(cmpt);
		return NULL;
	}
	im->x0 = ox;
	im->y0 = oy;
	im->x1 = ox + img->w;
	im->y1 = oy + img->h;
	for (int c = 0; c < img->n; c++) {
		const int *plane = img->data + (size_t)c * img->w * img->h;
		int dx = img->dx[c], dy = img->dy[c];
		long lo = img->sgnd[c] ? -(1L << (img->prec[c] - 1)) : 0, hi = img->sgnd[c] ? (1L << (img->prec[c] - 1)) - 1 : (1L << img->prec[c]) - 1;
		for (unsigned j = 0; j < cmpt[c].h; j++)
			for (unsigned i = 0; i < cmpt[c].w; i++) {
				int x0 = (int)(cmpt[c].x0 + i) * dx - ox, y0 = (int)(cmpt[c].y0 + j) * dy - oy;
				int x1 = x0 + dx < img->w ? x0 + dx : img->w, y1 = y0 + dy < img->h ? y0 + dy : img->h;
				x0 = x0 > 0 ? x0 : 0;
				y0 = y0 > 0 ? y0 : 0;
				long long sum = 0;
				for (int y = y0; y < y1; y++)
					for (int x = x0; x < x1; x++)
						sum += plane[(size_t)y * img->w + x];
				long long count = (long long)(x1 - x0) * (y1 - y0);
				long v = (long)((sum + count / 2) / count);
				im->comps[c].data[(size_t)j * cmpt[c].w + i] = (int)(v < lo ? lo : v > hi ? hi : v);
			}
	}
	free(cmpt);
	return im;
}

/* whether a transform level before the last of `levels` leaves no column of [a, b), at an odd place: OpenJPEG 2.5 decodes that wrongly */
static int odd_gap(int a, int b, int levels)
{
	for (int r = 1; r < levels; r++) {
		long long step = 1LL << r, at = (a + step - 1) >> r;
		if (at == (b + step - 1) >> r && at % 2)
			return 1;
	}
	return 0;
}

/* the coding options as OpenJPEG's parameters */
static int coding_parameters(aw_j2k *o, const aw_img *img, opj_cparameters_t *p)
{
	int err = layer_targets(o, img, p);
	if (err)
		return err;
	/* the colour transform wants no channel subsampled and the first three of one depth and sign */
	int unlike = 0;
	for (int c = 0; c < img->n; c++)
		unlike |= img->dx[c] != 1 || img->dy[c] != 1 || (c < 3 && (img->prec[c] != img->prec[0] || img->sgnd[c] != img->sgnd[0]));
	if (o->mct == 1 && (img->n < 3 || unlike))
		return AW_ERR_BAD_PARAMETER;
	p->irreversible = o->wavelet == 0;
	p->tcp_mct = o->mct >= 0 ? o->mct : img->n >= 3 && !unlike;
	if (o->prog_order >= 0)
		p->prog_order = o->prog_order;
	int tw = img->w, th = img->h;
	/* the image, and where the first tile of a row and of a column ends and the last starts */
	int x0 = o->image_x0, y0 = o->image_y0, x1 = x0 + img->w, y1 = y0 + img->h, first_x1 = x1, first_y1 = y1, last_x = x0, last_y = y0;
	if (o->tile_w > 0 && o->tile_h > 0) {
		if (o->tile_x0 > o->image_x0 || o->tile_y0 > o->image_y0 || o->tile_x0 + o->tile_w <= o->image_x0
		    || o->tile_y0 + o->tile_h <= o->image_y0)
			return AW_ERR_BAD_PARAMETER;
		p->tile_size_on = OPJ_TRUE;
		p->cp_tdx = o->tile_w;
		p->cp_tdy = o->tile_h;
		p->cp_tx0 = o->tile_x0;
		p->cp_ty0 = o->tile_y0;
		tw = o->tile_w;
		th = o->tile_h;
		first_x1 = o->tile_x0 + o->tile_w < x1 ? o->tile_x0 + o->tile_w : x1;
		first_y1 = o->tile_y0 + o->tile_h < y1 ? o->tile_y0 + o->tile_h : y1;
		last_x = o->tile_x0 + (x1 - 1 - o->tile_x0) / o->tile_w * o->tile_w;
		last_y = o->tile_y0 + (y1 - 1 - o->tile_y0) / o->tile_h * o->tile_h;
		last_x = last_x > x0 ? last_x : x0;
		last_y = last_y > y0 ? last_y : y0;
	}
	/* split tile-parts want the smallest tiles: the first and last of a row or column */
	if (p->tile_size_on && o->tile_parts) {
		tw = first_x1 - x0 < x1 - last_x ? first_x1 - x0 : x1 - last_x;
		th = first_y1 - y0 < y1 - last_y ? first_y1 - y0 : y1 - last_y;
	}
	/* the smallest side of a channel's tile bounds the transform levels */
	int side = tw < th ? tw : th, maxres = 1;
	for (int c = 0; c < img->n; c++) {
		int d = img->dx[c] > img->dy[c] ? img->dx[c] : img->dy[c];
		if ((side + d - 1) / d < side)
			side = (side + d - 1) / d;
	}
	while (maxres < 33 && (1 << maxres) <= side)
		maxres++;
	/* and so do the columns of the first and the last tile of a row */
	for (int c = 0; c < img->n; c++) {
		int d = img->dx[c];
		while (maxres > 1 && (odd_gap((x0 + d - 1) / d, (first_x1 + d - 1) / d, maxres - 1) || odd_gap((last_x + d - 1) / d, (x1 + d - 1) / d, maxres - 1)))
			maxres--;
	}
	if (o->levels >= maxres)
		return AW_ERR_BAD_PARAMETER;
	p->numresolution = o->levels >= 0 ? o->levels + 1 : p->numresolution < maxres ? p->numresolution : maxres;
	if (o->cblk_w > 0) {
		p->cblockw_init = o->cblk_w;
		p->cblockh_init = o->cblk_h;
	}
	for (int r = 0; r < p->numresolution; r++)
		if (o->prec_w[r]) {
			p->csty |= 0x01;
			p->res_spec = p->numresolution;
		}
	/* OpenJPEG lists precincts from the highest resolution down */
	for (int i = 0; i < p->res_spec; i++) {
		int level = p->numresolution - 1 - i;
		p->prcw_init[i] = o->prec_w[level] ? o->prec_w[level] : 1 << 15;
		p->prch_init[i] = o->prec_h[level] ? o->prec_h[level] : 1 << 15;
	}
	p->csty |= (o->sop ? 0x02 : 0) | (o->eph ? 0x04 : 0);
	p->mode = o->cblk_mode;
	if (o->tile_parts) {
		p->tp_on = 1;
		p->tp_flag = "LRRRC"[p->prog_order];
	}
	return AW_OK;
}

/* a marker segment of the marker and its data */
static unsigned char *segment(unsigned marker, const unsigned char *data, size_t len, size_t *seglen)
{
	unsigned char *seg = malloc(len + 4);
	if (!seg)
		return NULL;
	put16(seg, marker);
	put16(seg + 2, (unsigned)(len + 2));
	memcpy(seg + 4, data, len);
	*seglen = len + 4;
	return seg;
}

/* appends n bytes to the buffer */
static int append(membuf *m, const void *data, size_t n)
{
	if (!mem_reserve(m, m->len + n))
		return 0;
	memcpy(m->p + m->len, data, n);
	m->len += n;
	return 1;
}

static int append_comments(aw_j2k *o, membuf *m, int location)
{
	for (int i = 0; i < o->ncomments; i++) {
		aw_comment *cm = &o->comments[i];
		if (cm->location != location)
			continue;
		unsigned char *data = malloc(cm->len + 2);
		size_t len;
		unsigned char *seg = NULL;
		if (data) {
			put16(data, cm->type);
			memcpy(data + 2, cm->data, cm->len);
			seg = segment(0xFF64, data, cm->len + 2, &len);
		}
		int ok = seg && append(m, seg, len);
		free(data);
		free(seg);
		if (!ok)
			return 0;
	}
	return 1;
}

static int append_box(membuf *m, const char *type, const unsigned char *data, size_t len);
static int next_box(const unsigned char *b, size_t *pos, size_t end, char *type, size_t *start, size_t *stop);

/* the boxes before the codestream, with a colr box of the ICC profile (method 2) in the jp2h box */
static int append_jp2_header(aw_j2k *o, membuf *m, const unsigned char *b, size_t end)
{
	size_t pos = 0, start, stop, from = 0;
	char type[4];
	int ok = 1;
	while (ok && next_box(b, &pos, end, type, &start, &stop)) {
		if (memcmp(type, "jp2h", 4) != 0) {
			ok = append(m, b + from, stop - from);
			from = stop;
			continue;
		}
		membuf h = { 0 }, colr = { 0 };
		static const unsigned char method[3] = { 2, 0, 0 };
		size_t inner = start, s0, s1;
		char t[4];
		while (ok && next_box(b, &inner, stop, t, &s0, &s1))
			ok = memcmp(t, "colr", 4) == 0 ? append(&colr, method, 3) && append(&colr, o->icc, o->icc_len) && append_box(&h, "colr", colr.p, colr.len)
			                               : append(&h, b + s0 - 8, s1 - s0 + 8);
		ok = ok && append_box(m, "jp2h", h.p, h.len);
		free(h.p);
		free(colr.p);
		from = stop;
	}
	return ok;
}

/*
 * The codestream as the options want it: OpenJPEG's own comment out, the comments and the component
 * registration in; for a JP2 file, the jp2c box around it.
 */
static int finish_codestream(aw_j2k *o, int n, unsigned char **buf, size_t *len)
{
	aw_j2k view = { .in = *buf, .in_len = *len, .in_type = o->out_type };
	size_t box = 0, cs = codestream_offset(*buf, *len, &box);
	view.in_type = cs ? AW_JP2 : AW_J2K;
	cs_scan scan;
	scan_codestream(&view, NULL, NULL, &scan);
	if (!scan.count) {
		free(scan.parts);
		return AW_ERR_COMPRESS;
	}
	const unsigned char *b = *buf;
	membuf m = { 0 };
	/* a JP2 file's metadata boxes go before its jp2c box; an ICC profile into its colr box */
	int ok = o->icc && cs ? append_jp2_header(o, &m, b, box) : append(&m, b, cs ? box : 0);
	for (int i = 0; ok && cs && i < o->nboxes; i++)
		ok = append(&m, o->boxes[i].bytes, o->boxes[i].len);
	size_t jp2c = m.len;
	ok = ok && append(&m, b + box, cs - box);
	size_t head = m.len;
	/* the main header without COM segments */
	ok = ok && append(&m, b + cs, 2);
	for (size_t pos = cs + 2; ok && pos < scan.parts[0].start; pos += 2 + get16(b + pos + 2))
		if (get16(b + pos) != 0xFF64)
			ok = append(&m, b + pos, 2 + get16(b + pos + 2));
	ok = ok && append_comments(o, &m, -1);
	int registered = 0;
	for (int c = 0; c < n; c++)
		registered |= chan_of(o, c)->reg_x || chan_of(o, c)->reg_y;
	if (ok && registered) {
		unsigned char *crg = malloc(4 * n), *seg = NULL;
		size_t seglen;
		for (int c = 0; crg && c < n; c++) {
			put16(crg + 4 * c, chan_of(o, c)->reg_x);
			put16(crg + 4 * c + 2, chan_of(o, c)->reg_y);
		}
		ok = crg && (seg = segment(0xFF63, crg, 4 * n, &seglen)) && append(&m, seg, seglen);
		free(crg);
		free(seg);
	}
	/* the first tile-part, with the tile-part comments after its SOT segment */
	size_t first = m.len, sot = scan.parts[0].start;
	ok = ok && append(&m, b + sot, 12) && append_comments(o, &m, 0);
	size_t added = m.len - first - 12;
	ok = ok && append(&m, b + sot + 12, (scan.eoc ? scan.eoc : *len) - sot - 12);
	free(scan.parts);
	if (!ok) {
		free(m.p);
		return AW_ERR_MALLOC;
	}
	if (added) {
		put32(m.p + first + 6, get32(m.p + first + 6) + added);
		/* and its length in the TLM segment */
		for (size_t pos = head + 2; pos < first; pos += 2 + get16(m.p + pos + 2))
			if (get16(m.p + pos) == 0xFF55) {
				int st = m.p[pos + 5] >> 4 & 3, sp = m.p[pos + 5] >> 6 & 1;
				unsigned char *ptlm = m.p + pos + 6 + st;
				if (sp)
					put32(ptlm, get32(ptlm) + added);
				else
					put16(ptlm, get16(ptlm) + (unsigned)added);
			}
	}
	if (cs == box + 8)
		put32(m.p + jp2c, (unsigned long)(m.len - jp2c));
	free(*buf);
	*buf = m.p;
	*len = m.len;
	return AW_OK;
}

static int encode_j2k(aw_j2k *o, const aw_img *img, int type, unsigned char **out, size_t *len)
{
	opj_cparameters_t p;
	opj_set_default_encoder_parameters(&p);
	int err = coding_parameters(o, img, &p);
	if (err)
		return err;
	opj_image_t *im = to_opj(o, img);
	if (!im)
		return AW_ERR_MALLOC;
	char guard[24];
	const char *extra[4] = { NULL };
	int k = 0;
	if (o->tlm)
		extra[k++] = "TLM=YES";
	if (o->plt)
		extra[k++] = "PLT=YES";
	if (o->guard_bits >= 0) {
		snprintf(guard, sizeof guard, "GUARD_BITS=%d", o->guard_bits);
		extra[k++] = guard;
	}

	membuf m = { 0 };
	err = AW_ERR_COMPRESS;
	opj_codec_t *codec = opj_create_compress(type == AW_JP2 ? OPJ_CODEC_JP2 : OPJ_CODEC_J2K);
	opj_stream_t *s = mem_reserve(&m, 1) ? mem_stream(&m, 0) : NULL;
	if (codec && s && opj_setup_encoder(codec, &p, im) && opj_encoder_set_extra_options(codec, extra)
	    && opj_start_compress(codec, im, s) && opj_encode(codec, s) && opj_end_compress(codec, s))
		err = AW_OK;
	if (s)
		opj_stream_destroy(s);
	if (codec)
		opj_destroy_codec(codec);
	opj_image_destroy(im);
	if (!err)
		err = finish_codestream(o, img->n, &m.p, &m.len);
	if (err) {
		free(m.p);
		return err;
	}
	*out = m.p;
	*len = m.len;
	return AW_OK;
}

/* the comments as COM segments after the SOI marker */
static int jpeg_comments(aw_j2k *o, unsigned char **buf, size_t *len)
{
	membuf m = { 0 };
	int ok = append(&m, *buf, 2);
	for (int i = 0; ok && i < o->ncomments; i++) {
		unsigned char *seg;
		size_t seglen;
		ok = (seg = segment(0xFFFE, o->comments[i].data, o->comments[i].len, &seglen)) && append(&m, seg, seglen);
		free(seg);
	}
	if (!ok || !append(&m, *buf + 2, *len - 2)) {
		free(m.p);
		return AW_ERR_MALLOC;
	}
	free(*buf);
	*buf = m.p;
	*len = m.len;
	return AW_OK;
}

/* baseline JPEG through libjpeg, lossless JPEG (quality -1) through dcmtk */
static int encode_jpeg(aw_j2k *o, const aw_img *img, unsigned char **out, size_t *len)
{
	if (img->n != 1 && img->n != 3)
		return AW_ERR_UNSUPPORTED_TYPE;
	if (o->jpeg_quality < 0) {
		int failed = aw_lossless_encode(img, out, len);
		return failed ? failed : jpeg_comments(o, out, len);
	}
	struct jpeg_compress_struct cinfo;
	jpeg_err err = { .warnings = 0 };
	unsigned char *volatile mem = NULL;
	unsigned long size = 0;
	JSAMPLE *volatile row = malloc((size_t)img->w * img->n);
	if (!row)
		return AW_ERR_MALLOC;
	cinfo.err = jpeg_errors(&err);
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
	return jpeg_comments(o, out, len);
}

static int encode(aw_j2k *o, const aw_img *img, int type, unsigned char **out, size_t *len)
{
	if (type == AW_J2K || type == AW_JP2)
		return encode_j2k(o, img, type, out, len);
	if (type == AW_JPG)
		return encode_jpeg(o, img, out, len);
	if (type == AW_RAW || type == AW_RAW_INTERLEAVED)
		return (*out = aw_raw_bytes(o, img, type == AW_RAW_INTERLEAVED, len)) ? AW_OK : AW_ERR_MALLOC;
	return AW_ERR_UNSUPPORTED_TYPE;
}

int aw_get_output(aw_j2k *o, int type, unsigned char **out, size_t *len)
{
	aw_img *img;
	int err = aw_decode(o, 0, &img);
	if (err)
		return err;
	err = encode(o, img, type, out, len);
	aw_img_free(img);
	if (!err)
		o->enc_status = AW_ENCODER_COMPLETE;
	return err;
}

/*
 * The codestream a tile-part at a time: the main header comes with the first, the EOC marker with the
 * last; the status says whether more are to come.
 */
int aw_get_tile_part(aw_j2k *o, unsigned char **out, size_t *len, int *status)
{
	if (!o->parts) {
		int err = aw_get_output(o, AW_J2K, &o->parts, &o->parts_len);
		if (err)
			return err;
		o->part_next = 0;
	}
	aw_j2k view = { .in = o->parts, .in_len = o->parts_len, .in_type = AW_J2K };
	cs_scan scan;
	scan_codestream(&view, NULL, NULL, &scan);
	int i = o->part_next++, last = i >= scan.count - 1;
	size_t start = i == 0 ? 0 : scan.parts[i].start, end = last ? o->parts_len : scan.parts[i].end;
	free(scan.parts);
	*out = malloc(end - start);
	if (!*out)
		return AW_ERR_MALLOC;
	memcpy(*out, o->parts + start, end - start);
	*len = end - start;
	*status = o->enc_status = last ? AW_ENCODER_COMPLETE : AW_ENCODER_IN_PROGRESS;
	if (last) {
		free(o->parts);
		o->parts = NULL;
	}
	return AW_OK;
}

/* the PSNR of the first layer + 1 quality layers of the encoded image against the image */
int aw_layer_psnr(aw_j2k *o, int layer, float *psnr)
{
	if (layer < 0 || layer >= o->layers)
		return AW_ERR_INDEX;
	aw_img *img, *dec = NULL;
	unsigned char *j2k;
	size_t len;
	int err = aw_decode(o, 0, &img);
	if (err)
		return err;
	err = encode_j2k(o, img, AW_J2K, &j2k, &len);
	if (!err) {
		opj_dec d;
		err = opj_dec_open(&d, j2k, len, AW_J2K, 0, layer + 1, 1);
		if (!err) {
			if (opj_decode(d.codec, d.stream, d.image) && opj_end_decompress(d.codec, d.stream))
				dec = from_opj(d.image);
			err = dec ? AW_OK : AW_ERR_DECOMPRESS;
			opj_dec_close(&d);
		}
		free(j2k);
	}
	if (!err) {
		size_t count = (size_t)img->w * img->h * img->n;
		double sse = 0, peak = (1 << aw_img_maxprec(img)) - 1;
		for (size_t i = 0; i < count; i++)
			sse += (double)(img->data[i] - dec->data[i]) * (img->data[i] - dec->data[i]);
		*psnr = sse == 0 ? INFINITY : (float)(10 * log10(peak * peak * count / sse));
	}
	aw_img_free(dec);
	aw_img_free(img);
	return err;
}

/* ---------------------------------------------------------------- options */

/* an option's value, when it lies in [min, max] */
int aw_set_int(int *field, int value, int min, int max)
{
	if (value < min || value > max)
		return AW_ERR_BAD_PARAMETER;
	*field = value;
	return AW_OK;
}

int aw_set_rvalue(aw_j2k *o, float r)
{
	if (r < 0 && r != -1)
		return AW_ERR_BAD_PARAMETER;
	o->rvalue = r;
	return AW_OK;
}

int aw_set_output_type(aw_j2k *o, int type)
{
	if (type != AW_RAW && type != AW_JPG && type != AW_J2K && type != AW_JP2 && type != AW_RAW_INTERLEAVED)
		return known_type(type) ? AW_ERR_UNSUPPORTED_TYPE : AW_ERR_UNKNOWN_TYPE;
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

/* a target for layer `layer`, or for the whole image (-1); a ratio of 1 or less is none */
int aw_set_target(aw_j2k *o, int layer, int kind, float value)
{
	if (layer < -1 || layer >= AW_MAX_LAYERS)
		return AW_ERR_INDEX;
	if (!(value >= 0) || (kind != AW_TARGET_RATIO && value == 0))
		return AW_ERR_BAD_PARAMETER;
	aw_target t = { kind == AW_TARGET_RATIO && value <= 1 ? AW_TARGET_NONE : kind, value };
	if (layer < 0)
		o->final = t;
	else
		o->layer[layer] = t;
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

static int power_of_two(int v)
{
	return v > 0 && (v & (v - 1)) == 0;
}

int aw_set_cblock(aw_j2k *o, int w, int h)
{
	if (!power_of_two(w) || !power_of_two(h) || w < 4 || h < 4 || w > 1024 || h > 1024 || w * h > 4096)
		return AW_ERR_BAD_PARAMETER;
	o->cblk_w = w;
	o->cblk_h = h;
	return AW_OK;
}

/* precincts of resolution level `level` (0 the smallest, -1 all) */
int aw_set_precinct(aw_j2k *o, int level, int w, int h)
{
	if (level < -1 || level > 32 || !power_of_two(w) || !power_of_two(h))
		return AW_ERR_BAD_PARAMETER;
	for (int r = level < 0 ? 0 : level; r <= (level < 0 ? 32 : level); r++) {
		o->prec_w[r] = w;
		o->prec_h[r] = h;
	}
	return AW_OK;
}

int aw_set_comment(aw_j2k *o, const unsigned char *data, int len, int location, int type)
{
	if (len < 0 || len > 65531 || (location != -1 && location != 0) || (type != 0 && type != 1))
		return AW_ERR_BAD_PARAMETER;
	aw_comment *comments = realloc(o->comments, (o->ncomments + 1) * sizeof(aw_comment));
	if (!comments)
		return AW_ERR_MALLOC;
	o->comments = comments;
	aw_comment *cm = &o->comments[o->ncomments];
	cm->data = malloc(len ? len : 1);
	if (!cm->data)
		return AW_ERR_MALLOC;
	memcpy(cm->data, data, len);
	cm->len = len;
	cm->location = location;
	cm->type = type;
	o->ncomments++;
	return AW_OK;
}

void aw_clear_comments(aw_j2k *o)
{
	for (int i = 0; i < o->ncomments; i++)
		free(o->comments[i].data);
	free(o->comments);
	o->comments = NULL;
	o->ncomments = 0;
}

/* an output option of channel c, or of all channels (-1) */
int aw_set_chan(aw_j2k *o, int c, int field, long value, float scale, float offset)
{
	if (c < -1)
		return AW_ERR_BAD_PARAMETER;
	if (c >= o->nchan) {
		aw_chan *chan = realloc(o->chan, (c + 1) * sizeof(aw_chan));
		if (!chan)
			return AW_ERR_MALLOC;
		for (int i = o->nchan; i <= c; i++)
			chan[i] = o->chan_all;
		o->chan = chan;
		o->nchan = c + 1;
	}
	for (int i = -1; i < o->nchan; i++) {
		aw_chan *ch = i < 0 ? &o->chan_all : &o->chan[i];
		if (c >= 0 && i != c)
			continue;
		if (field == AW_CHAN_PAD_VALUE)
			ch->pad_value = value;
		else if (field == AW_CHAN_PAD_LOCATION)
			ch->pad_location = (int)value;
		else if (field == AW_CHAN_DEPTH) {
			ch->depth = (int)value;
			ch->scale = scale;
			ch->offset = offset;
		}
		else if (field == AW_CHAN_REG_X)
			ch->reg_x = (int)value;
		else
			ch->reg_y = (int)value;
	}
	return AW_OK;
}

int aw_set_raw_channel_bpp(aw_j2k *o, int c, int bits)
{
	if (!o->raw)
		return AW_ERR_CALL_SEQUENCE;
	if (c < 0 || c >= o->raw->n)
		return AW_ERR_INDEX;
	if (bits < 1 || bits > 16)
		return AW_ERR_BAD_PARAMETER;
	o->raw->prec[c] = bits;
	return AW_OK;
}

int aw_set_raw_subsampling(aw_j2k *o, int c, int dy, int dx)
{
	if (!o->raw)
		return AW_ERR_CALL_SEQUENCE;
	if (c < 0 || c >= o->raw->n)
		return AW_ERR_INDEX;
	if (dy < 1 || dx < 1 || dy > 255 || dx > 255)
		return AW_ERR_BAD_PARAMETER;
	o->raw->dy[c] = dy;
	o->raw->dx[c] = dx;
	return AW_OK;
}

int aw_set_decoded(aw_j2k *o, const unsigned char *buf, size_t len, int c0, int n, long x, long y)
{
	if (!o->raw)
		return AW_ERR_CALL_SEQUENCE;
	aw_j2k *tmp = aw_create();
	aw_img *dec = NULL, *img = o->raw;
	int err = tmp ? aw_set_input(tmp, buf, len, 0) : AW_ERR_MALLOC;
	if (!err)
		err = aw_decode(tmp, 0, &dec);
	if (tmp)
		aw_destroy(tmp);
	if (err)
		return err;
	int whole = n == 0;
	if (whole) {
		c0 = 0;
		n = img->n;
	}
	if (c0 < 0 || c0 + n > img->n)
		err = AW_ERR_INDEX;
	else if (x < 0 || y < 0)
		err = AW_ERR_BAD_PARAMETER;
	else if (dec->n < n || (whole && dec->n != n) || x + dec->w > img->w || y + dec->h > img->h
	         || (!whole && (dec->w != img->w || dec->h != img->h)))
		err = AW_ERR_IMAGE_MISMATCH;
	for (int c = 0; !err && c < n; c++) {
		for (int j = 0; j < dec->h; j++)
			memcpy(img->data + ((size_t)(c0 + c) * img->h + y + j) * img->w + x, dec->data + ((size_t)c * dec->h + j) * dec->w,
			       dec->w * sizeof(int));
		if (!whole) {
			img->prec[c0 + c] = dec->prec[c];
			img->sgnd[c0 + c] = dec->sgnd[c];
		}
	}
	aw_img_free(dec);
	return err;
}

int aw_set_region(aw_j2k *o, int x0, int y0, int x1, int y1)
{
	int r[4] = { x0, y0, x1, y1 };
	if (!whole_image(r) && (x0 < 0 || y0 < 0 || x1 <= x0 || y1 <= y0))
		return AW_ERR_BAD_PARAMETER;
	o->region[0] = x0;
	o->region[1] = y0;
	o->region[2] = x1;
	o->region[3] = y1;
	return AW_OK;
}

int aw_set_channels(aw_j2k *o, int start, int count)
{
	if (start < -1 || (start >= 0 && count < 1))
		return AW_ERR_BAD_PARAMETER;
	o->chan_start = start;
	o->chan_count = count;
	return AW_OK;
}

int aw_set_color_level(aw_j2k *o, int full, int levels)
{
	if (full < -1 || full > 1 || levels < -1)
		return AW_ERR_BAD_PARAMETER;
	o->color_full = full;
	o->color_levels = levels;
	return AW_OK;
}

int aw_set_mct_level(aw_j2k *o, int channel, int level)
{
	if (channel < -1 || level < -1)
		return AW_ERR_BAD_PARAMETER;
	o->mct_channel = channel;
	o->mct_level = level;
	return AW_OK;
}

/* the internal options: 1 arithmetic (-1, 0, 1), 4 multithreading (-1 or more threads), 5 keep input (0, 1) */
int aw_set_internal(aw_j2k *o, int option, int value)
{
	int ok = (option == 1 && value >= -1 && value <= 1) || (option == 4 && value >= -1) || (option == 5 && (value == 0 || value == 1));
	if (!ok)
		return AW_ERR_BAD_PARAMETER;
	o->internal[option] = value;
	return AW_OK;
}

static int error_protection;

void aw_enable_error_protection(int enable)
{
	error_protection = enable;
}

/* ---------------------------------------------------------------- comments of the input */

typedef struct {
	int index, count;
	aw_comment found;
} comment_search;

static void note_comment(void *user, unsigned marker, const unsigned char *seg, size_t len, int part)
{
	comment_search *cs = user;
	if (marker != 0xFF64 || len < 2)
		return;
	if (cs->count++ == cs->index) {
		cs->found.data = (unsigned char *)seg + 2;
		cs->found.len = (int)len - 2;
		cs->found.type = get16(seg);
		cs->found.location = part < 0 ? -1 : 0;
	}
}

/* counts the comments of the input and finds comment `index` (its data points into the input) */
int aw_read_comments(aw_j2k *o, int index, int *count, aw_comment *found)
{
	comment_search cs = { index, 0, { NULL, 0, 0, 0 } };
	if (o->raw)
		return AW_ERR_UNSUPPORTED_TYPE;
	if (!o->in)
		return AW_ERR_INPUT_NOTSET;
	if (o->in_type == AW_JPG) {
		/* COM segments before the scan; JPEG says nothing of their coding, taken as text */
		for (size_t pos = 2; pos + 4 <= o->in_len && o->in[pos] == 0xFF && o->in[pos + 1] != 0xDA; pos += 2 + get16(o->in + pos + 2))
			if (o->in[pos + 1] == 0xFE && cs.count++ == index) {
				cs.found.data = o->in + pos + 4;
				cs.found.len = (int)get16(o->in + pos + 2) - 2;
				cs.found.type = 1;
				cs.found.location = -1;
			}
	}
	else {
		cs_scan scan;
		scan_codestream(o, note_comment, &cs, &scan);
		free(scan.parts);
	}
	*count = cs.count;
	if (index >= 0 && !cs.found.data)
		return AW_ERR_INDEX;
	if (found)
		*found = cs.found;
	return AW_OK;
}

/* ---------------------------------------------------------------- JP2 metadata */

int aw_set_enum_cs(aw_j2k *o, int cs)
{
	if (cs != -1 && (cs < 16 || cs > 18))
		return AW_ERR_BAD_PARAMETER;
	o->enum_cs = cs;
	return AW_OK;
}

int aw_set_icc(aw_j2k *o, const unsigned char *icc, size_t len)
{
	unsigned char *copy = malloc(len);
	if (!copy)
		return AW_ERR_MALLOC;
	memcpy(copy, icc, len);
	free(o->icc);
	o->icc = copy;
	o->icc_len = len;
	return AW_OK;
}

/* a box of the type with the contents, in the buffer */
static int append_box(membuf *m, const char *type, const unsigned char *data, size_t len)
{
	unsigned char head[8];
	put32(head, (unsigned long)(len + 8));
	memcpy(head + 4, type, 4);
	return append(m, head, 8) && append(m, data, len);
}

/* the contents of a url box: version and flags 0, the location ending in a NUL */
static int append_url(membuf *m, const unsigned char *loc, size_t len)
{
	membuf url = { 0 };
	static const unsigned char zero[4] = { 0 };
	int ok = append(&url, zero, 4) && append(&url, loc, len) && (len && loc[len - 1] == 0 ? 1 : append(&url, zero, 1))
	      && append_box(m, "url ", url.p, url.len);
	free(url.p);
	return ok;
}

static const char *const BOX_TYPES[] = { NULL, "jp2i", "uuid", "uinf", "url ", "xml " };

int aw_add_box(aw_j2k *o, int type, const unsigned char *data, size_t len, const unsigned char *uuid, size_t uuid_len)
{
	if (type < 1 || type > 5 || (type == 2 && uuid_len != 16) || (type == 3 && (uuid_len < 16 || uuid_len % 16 || uuid_len / 16 > 65535)))
		return AW_ERR_BAD_PARAMETER;
	membuf m = { 0 }, inner = { 0 };
	int ok;
	if (type == 2)
		ok = append(&inner, uuid, 16) && append(&inner, data, len) && append_box(&m, "uuid", inner.p, inner.len);
	else if (type == 3) {
		unsigned char nu[2];
		put16(nu, (unsigned)(uuid_len / 16));
		membuf ulst = { 0 };
		ok = append(&ulst, nu, 2) && append(&ulst, uuid, uuid_len) && append_box(&inner, "ulst", ulst.p, ulst.len)
		  && append_url(&inner, data, len) && append_box(&m, "uinf", inner.p, inner.len);
		free(ulst.p);
	}
	else if (type == 4)
		ok = append_url(&m, data, len);
	else
		ok = append_box(&m, BOX_TYPES[type], data, len);
	free(inner.p);
	aw_box *boxes = ok ? realloc(o->boxes, (o->nboxes + 1) * sizeof(aw_box)) : NULL;
	if (!boxes) {
		free(m.p);
		return AW_ERR_MALLOC;
	}
	o->boxes = boxes;
	o->boxes[o->nboxes++] = (aw_box){ type, m.p, m.len };
	return AW_OK;
}

/* the next box from pos within [pos, end): its type and contents; 0 when there is none */
static int next_box(const unsigned char *b, size_t *pos, size_t end, char *type, size_t *start, size_t *stop)
{
	if (*pos + 8 > end)
		return 0;
	unsigned long long lbox = get32(b + *pos);
	size_t head = 8;
	if (lbox == 1 && *pos + 16 <= end) {
		lbox = (unsigned long long)get32(b + *pos + 8) << 32 | get32(b + *pos + 12);
		head = 16;
	}
	if (lbox == 0)
		lbox = end - *pos;
	if (lbox < head || lbox > end - *pos)
		return 0;
	memcpy(type, b + *pos + 4, 4);
	*start = *pos + head;
	*stop = *pos + lbox;
	*pos = *stop;
	return 1;
}

/* the contents of the first box of the type within [from, end), or 0 */
static int find_box(const unsigned char *b, size_t from, size_t end, const char *want, size_t *start, size_t *stop)
{
	char type[4];
	while (next_box(b, &from, end, type, start, stop))
		if (memcmp(type, want, 4) == 0)
			return 1;
	return 0;
}

/* the colr box of a JP2 input: its method and contents */
static int colr(aw_j2k *o, const unsigned char **c, size_t *len)
{
	size_t h0, h1, c0, c1;
	if (o->in_type != AW_JP2 || !find_box(o->in, 0, o->in_len, "jp2h", &h0, &h1) || !find_box(o->in, h0, h1, "colr", &c0, &c1) || c1 - c0 < 3)
		return 0;
	*c = o->in + c0;
	*len = c1 - c0;
	return (*c)[0];
}

int aw_input_enum_cs(aw_j2k *o, int *cs)
{
	const unsigned char *c;
	size_t len;
	if (!o->in && !o->raw)
		return AW_ERR_INPUT_NOTSET;
	if (colr(o, &c, &len) != 1 || len < 7)
		return AW_ERR_JP2_NO_ENUM_CS;
	*cs = (int)get32(c + 3);
	return AW_OK;
}

int aw_input_icc(aw_j2k *o, const unsigned char **icc, size_t *len)
{
	const unsigned char *c;
	size_t clen;
	if (!o->in && !o->raw)
		return AW_ERR_INPUT_NOTSET;
	int meth = colr(o, &c, &clen);
	if ((meth != 2 && meth != 3) || clen <= 3)
		return AW_ERR_JP2_NO_ICC;
	*icc = c + 3;
	*len = clen - 3;
	return AW_OK;
}

/* the location of a url box's contents, without its flags and closing NUL */
static void url_location(const unsigned char *b, size_t start, size_t stop, const unsigned char **data, size_t *len)
{
	*data = b + start + 4;
	*len = stop - start >= 4 ? stop - start - 4 : 0;
	if (*len && (*data)[*len - 1] == 0)
		(*len)--;
}

int aw_input_box(aw_j2k *o, int type, int index, int *count, const unsigned char **data, size_t *len, const unsigned char **uuid,
                 int *nuuid)
{
	if (type < 1 || type > 5)
		return AW_ERR_BAD_PARAMETER;
	if (!o->in && !o->raw)
		return AW_ERR_INPUT_NOTSET;
	*count = 0;
	size_t pos = 0, start, stop;
	char t[4];
	while (o->in_type == AW_JP2 && next_box(o->in, &pos, o->in_len, t, &start, &stop)) {
		if (memcmp(t, BOX_TYPES[type], 4) != 0 || (*count)++ != index)
			continue;
		*data = o->in + start;
		*len = stop - start;
		*uuid = NULL;
		*nuuid = 0;
		if (type == 2 && *len >= 16) {
			*uuid = *data;
			*nuuid = 1;
			*data += 16;
			*len -= 16;
		}
		else if (type == 4)
			url_location(o->in, start, stop, data, len);
		else if (type == 3) {
			size_t l0, l1, u0, u1;
			*len = 0;
			if (find_box(o->in, start, stop, "ulst", &l0, &l1) && l1 - l0 >= 2) {
				*nuuid = (int)get16(o->in + l0);
				*uuid = o->in + l0 + 2;
				if ((size_t)*nuuid * 16 > l1 - l0 - 2)
					*nuuid = (int)((l1 - l0 - 2) / 16);
			}
			if (find_box(o->in, start, stop, "url ", &u0, &u1))
				url_location(o->in, u0, u1, data, len);
		}
	}
	return index >= *count ? AW_ERR_INDEX : AW_OK;
}

/* ---------------------------------------------------------------- ROI and DICOM options: recorded */

/* an ROI image of the type (0: from its signature), read through so that an unreadable one is an error */
int aw_add_roi_image(aw_j2k *o, const unsigned char *buf, size_t len, int type)
{
	aw_j2k *tmp = aw_create();
	aw_img *img = NULL;
	int err = tmp ? aw_set_input(tmp, buf, len, type) : AW_ERR_MALLOC;
	if (!err)
		err = aw_decode(tmp, 0, &img);
	aw_img_free(img);
	if (tmp)
		aw_destroy(tmp);
	if (!err)
		o->roi_count++;
	return err;
}

/* a raw ROI mask: rows x cols samples of depth bits */
int aw_add_roi_raw(aw_j2k *o, size_t len, int rows, int cols, int depth)
{
	if (rows <= 0 || cols <= 0 || depth < 1 || depth > 16)
		return AW_ERR_BAD_PARAMETER;
	if (len < (size_t)rows * cols * (depth > 8 ? 2 : 1))
		return AW_ERR_IMAGE_MISMATCH;
	o->roi_count++;
	return AW_OK;
}
