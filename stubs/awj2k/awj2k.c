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
	o->bytes_read = 0;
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
	int tile, part;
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
			tilepart t = { pos, part_end, (int)get16(b + pos + 4), b[pos + 10] };
			r->parts[r->count++] = t;
		}
		else if (fn)
			fn(user, marker, b + pos + 4, seglen - 2, r->count - 1);
		pos += 2 + seglen;
	}
	r->truncated = 1;
}

/* input bytes cut to keep bytes, or NULL when all are kept */
static unsigned char *cut_input(aw_j2k *o, size_t keep, size_t *len)
{
	if (keep >= o->in_len)
		return NULL;
	size_t box = 0;
	size_t cs = o->in_type == AW_JP2 ? codestream_offset(o->in, o->in_len, &box) : 0;
	unsigned char *cut = malloc(keep);
	if (!cut)
		return NULL;
	memcpy(cut, o->in, keep);
	if (o->in_type == AW_JP2 && cs == box + 8)
		memset(cut + box, 0, 4); /* the jp2c box now runs to the end of the file */
	*len = keep;
	return cut;
}

/* the input cut to r bits per pixel of the codestream (never inside the first tile-part header) */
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
	if (tccp) {
		f->numres = tccp[0].numresolutions;
		/* precincts of the first tile's first channel, over all resolutions */
		long long tw = (long long)(f->tx0 + f->tdx < im->x1 ? f->tx0 + f->tdx : im->x1) - (f->tx0 > im->x0 ? f->tx0 : im->x0);
		long long th = (long long)(f->ty0 + f->tdy < im->y1 ? f->ty0 + f->tdy : im->y1) - (f->ty0 > im->y0 ? f->ty0 : im->y0);
		for (int r = 0; r < f->numres; r++) {
			int down = f->numres - 1 - r;
			long long rw = (tw + (1LL << down) - 1) >> down, rh = (th + (1LL << down) - 1) >> down;
			long long pw = 1LL << tccp[0].prcw[r], ph = 1LL << tccp[0].prch[r];
			f->precincts += (int)(((rw + pw - 1) / pw ? (rw + pw - 1) / pw : 1) * ((rh + ph - 1) / ph ? (rh + ph - 1) / ph : 1));
		}
	}
	opj_destroy_cstr_info(&info);
}

int aw_facts_of(aw_j2k *o, aw_facts *f)
{
	if (o->raw || o->in_type == AW_JPG)
		return AW_ERR_UNSUPPORTED_TYPE;
	if (!o->in)
		return AW_ERR_INPUT_NOTSET;
	opj_dec d;
	int err = opj_dec_open(&d, o->in, o->in_len, o->in_type, 0, 0, 0);
	if (err)
		return err;
	facts_from(&d, f);
	opj_dec_close(&d);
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
	size_t keep = rvalue_bytes(o, f.w, f.h);
	int p = o->prog_level;
	if (p >= 0 && f.order == OPJ_LRCP)
		layers = layers && layers < p + 1 ? layers : p + 1;
	else if (p >= 0 && (f.order == OPJ_RLCP || f.order == OPJ_RPCL) && reduce < f.numres - 1 - p)
		reduce = f.numres - 1 - p;
	else if (p >= 0 && f.order == OPJ_PCRL) {
		size_t count;
		if (!aw_prog_byte_count(o, p, &count) && count < keep)
			keep = count;
	}
	reduce += downsample;
	if (reduce >= f.numres)
		return AW_ERR_BAD_PARAMETER;

	size_t len = o->in_len;
	unsigned char *cut = cut_input(o, keep, &len);
	opj_dec d;
	err = opj_dec_open(&d, cut ? cut : o->in, len, o->in_type, reduce, layers, o->strict && !cut);
	if (!err) {
		int *r = o->region, whole = r[0] == r[2] && r[1] == r[3] && r[0] == r[1] && r[0] <= 0;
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

/*
 * decodes the JPEG input, or reads its header alone when out is NULL (size: columns, rows, channels);
 * dy, dx: the subsampling of channel chan; status: 0 whole, 1 cut short, 2 damaged
 */
static int decode_jpeg(aw_j2k *o, int strict, aw_img **out, int *size, int chan, int *dy, int *dx, int *status)
{
	struct jpeg_decompress_struct cinfo;
	jpeg_err err = { .warnings = 0, .eof = 0 };
	aw_img *volatile img = NULL;
	JSAMPLE *volatile row = NULL;
	cinfo.err = jpeg_std_error(&err.mgr);
	err.mgr.error_exit = jpeg_fail;
	err.mgr.emit_message = jpeg_warn;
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
		int size[3];
		int err = decode_jpeg(o, 0, NULL, size, 0, NULL, NULL, NULL);
		*cols = size[0];
		*rows = size[1];
		*channels = size[2];
		*bpp = 8 * size[2];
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
		return AW_OK;
	}
	if (!o->in)
		return AW_ERR_INPUT_NOTSET;
	if (o->in_type == AW_JPG) {
		*bpp = 8;
		return decode_jpeg(o, 0, NULL, NULL, c, dy, dx, NULL);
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

static int scan_header(aw_j2k *o, header_markers *h)
{
	if (o->raw || o->in_type == AW_JPG)
		return AW_ERR_UNSUPPORTED_TYPE;
	if (!o->in)
		return AW_ERR_INPUT_NOTSET;
	cs_scan scan;
	memset(h, 0, sizeof(*h));
	scan_codestream(o, note_marker, h, &scan);
	free(scan.parts);
	return AW_OK;
}

int aw_capabilities(aw_j2k *o, int *rsiz)
{
	header_markers h;
	int err = scan_header(o, &h);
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
	int err = aw_facts_of(o, &f);
	if (!err)
		err = scan_header(o, &h);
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
	int err = aw_facts_of(o, &f);
	if (!err)
		err = scan_header(o, &h);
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

/* progression levels whose tile-parts the input holds whole */
int aw_prog_available(aw_j2k *o, const aw_facts *f)
{
	cs_scan scan;
	scan_codestream(o, NULL, NULL, &scan);
	int levels = aw_prog_levels(f), split = 0, available = levels;
	for (int i = 0; i < scan.count; i++) {
		split |= scan.parts[i].part > 0;
		if (scan.parts[i].end > o->in_len && scan.parts[i].part < available)
			available = scan.parts[i].part;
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

/* channels [start, start + count) of the image */
static int keep_channels(aw_img **img, int start, int count)
{
	aw_img *src = *img;
	if (start < 0 || count < 1 || start + count > src->n)
		return AW_ERR_INDEX;
	if (count == src->n)
		return AW_OK;
	aw_img *out = aw_img_new(src->w, src->h, count, 0);
	if (!out)
		return AW_ERR_MALLOC;
	size_t plane = (size_t)src->w * src->h;
	memcpy(out->prec, src->prec + start, count * sizeof(int));
	memcpy(out->sgnd, src->sgnd + start, count * sizeof(int));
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
	aw_img *out = aw_img_new(w, h, src->n, 0);
	if (!out)
		return AW_ERR_MALLOC;
	memcpy(out->prec, src->prec, src->n * sizeof(int));
	memcpy(out->sgnd, src->sgnd, src->n * sizeof(int));
	for (int c = 0; c < src->n; c++)
		for (int y = 0; y < h; y++)
			memcpy(out->data + ((size_t)c * h + y) * w, src->data + ((size_t)c * src->h + y + r[1]) * src->w + r[0], w * sizeof(int));
	aw_img_free(src);
	*img = out;
	return AW_OK;
}

int aw_decode(aw_j2k *o, int downsample, aw_img **out)
{
	aw_img *img = NULL;
	int err;
	int *r = o->region, whole = r[0] == r[2] && r[1] == r[3] && r[0] == r[1] && r[0] <= 0;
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
	err.mgr.emit_message = jpeg_warn;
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
	int err = aw_decode(o, 0, &img);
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

int aw_set_qual_level(aw_j2k *o, int layers)
{
	if (layers < -1)
		return AW_ERR_BAD_PARAMETER;
	o->qual_level = layers;
	return AW_OK;
}

int aw_set_region(aw_j2k *o, int x0, int y0, int x1, int y1)
{
	int whole = x0 == x1 && y0 == y1 && x0 == y0 && x0 <= 0;
	if (!whole && (x0 < 0 || y0 < 0 || x1 <= x0 || y1 <= y0))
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

int aw_set_tile(aw_j2k *o, int tile)
{
	if (tile < -1)
		return AW_ERR_BAD_PARAMETER;
	o->tile = tile;
	return AW_OK;
}

int aw_set_prog_level(aw_j2k *o, int level)
{
	if (level < -1)
		return AW_ERR_BAD_PARAMETER;
	o->prog_level = level;
	return AW_OK;
}

int aw_set_error_handling(aw_j2k *o, int mode)
{
	if (mode != 0 && mode != 1)
		return AW_ERR_BAD_PARAMETER;
	o->strict = mode;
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

int aw_set_dcm_frame(aw_j2k *o, int frame)
{
	if (frame < 0)
		return AW_ERR_BAD_PARAMETER;
	o->dcm_frame = frame;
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
