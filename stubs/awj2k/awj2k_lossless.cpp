/*
 * Stand-in for the native codec library (libawj2k): lossless JPEG (process 14, SOF3), which libjpeg
 * here lacks, handed to dcmtk's IJG codecs.
 */
#include "dcmtk/config/osconfig.h"
#include "dcmtk/dcmjpeg/djcparam.h"
#include "dcmtk/dcmjpeg/djdijg12.h"
#include "dcmtk/dcmjpeg/djdijg16.h"
#include "dcmtk/dcmjpeg/djdijg8.h"
#include "dcmtk/dcmjpeg/djeijg12.h"
#include "dcmtk/dcmjpeg/djeijg16.h"
#include "dcmtk/dcmjpeg/djeijg8.h"

#include <cstdlib>
#include <cstring>

extern "C" {
#include "awj2k.h"
}

static DJCodecParameter parameters()
{
	return DJCodecParameter(ECC_lossyRGB, EDC_never, EUC_never, EPC_colorByPixel);
}

/* the frame of a lossless JPEG (SOF3): precision, rows, columns, channels; 0 when it is none */
extern "C" int aw_lossless_frame(const unsigned char *b, size_t len, int *prec, int *rows, int *cols, int *n)
{
	for (size_t pos = 2; pos + 4 <= len && b[pos] == 0xFF; pos += 2 + (b[pos + 2] << 8 | b[pos + 3])) {
		int marker = b[pos + 1];
		if (marker == 0xDA || marker == 0xD9)
			break;
		if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
			if (marker != 0xC3 || pos + 10 > len)
				return 0;
			*prec = b[pos + 4];
			*rows = b[pos + 5] << 8 | b[pos + 6];
			*cols = b[pos + 7] << 8 | b[pos + 8];
			*n = b[pos + 9];
			return 1;
		}
	}
	return 0;
}

extern "C" int aw_lossless_decode(const unsigned char *in, size_t len, aw_img **out)
{
	int prec, rows, cols, n;
	if (!aw_lossless_frame(in, len, &prec, &rows, &cols, &n) || n < 1)
		return AW_ERR_DECOMPRESS;
	DJCodecParameter cp = parameters();
	DJDecoder *decoder = prec <= 8 ? (DJDecoder *)new DJDecompressIJG8Bit(cp, OFFalse)
	                   : prec <= 12 ? (DJDecoder *)new DJDecompressIJG12Bit(cp, OFFalse)
	                                : (DJDecoder *)new DJDecompressIJG16Bit(cp, OFFalse);
	size_t samples = (size_t)rows * cols * n, size = samples * decoder->bytesPerSample();
	Uint8 *frame = (Uint8 *)malloc(size ? size : 1);
	Uint8 *data = (Uint8 *)malloc(len);
	aw_img *img = aw_img_new(cols, rows, n, prec);
	int err = AW_ERR_DECOMPRESS;
	if (frame && data && img) {
		memcpy(data, in, len);
		if (decoder->init().good() && decoder->decode(data, (Uint32)len, frame, (Uint32)size, OFFalse).good()) {
			size_t plane = (size_t)rows * cols;
			for (size_t i = 0; i < samples; i++)
				img->data[(i % n) * plane + i / n] = decoder->bytesPerSample() == 1 ? frame[i] : ((Uint16 *)frame)[i];
			err = AW_OK;
		}
	}
	delete decoder;
	free(frame);
	free(data);
	if (err)
		aw_img_free(img);
	else
		*out = img;
	return err;
}

/* the image's samples, pixel by pixel, encoded lossless by an 8-bit, a 12-bit or a 16-bit encoder */
template <class Sample, class Encoder>
static OFCondition encode_frame(const aw_img *img, Uint8 *&to, Uint32 &length)
{
	size_t plane = (size_t)img->w * img->h, samples = plane * img->n;
	Sample *frame = (Sample *)malloc(samples * sizeof(Sample));
	if (!frame)
		return EC_MemoryExhausted;
	for (size_t i = 0; i < samples; i++)
		frame[i] = (Sample)img->data[(i % img->n) * plane + i / img->n];
	Encoder encoder(parameters(), EJM_lossless, 1, 0);
	OFCondition result = encoder.encode(img->w, img->h, img->n == 3 ? EPI_RGB : EPI_Monochrome2, img->n, frame, to, length);
	free(frame);
	return result;
}

extern "C" int aw_lossless_encode(const aw_img *img, unsigned char **out, size_t *len)
{
	if (img->n != 1 && img->n != 3)
		return AW_ERR_UNSUPPORTED_TYPE;
	Uint8 *to = NULL;
	Uint32 length = 0;
	int prec = aw_img_maxprec(img);
	OFCondition result = prec <= 8  ? encode_frame<Uint8, DJCompressIJG8Bit>(img, to, length)
	                   : prec <= 12 ? encode_frame<Uint16, DJCompressIJG12Bit>(img, to, length)
	                                : encode_frame<Uint16, DJCompressIJG16Bit>(img, to, length);
	if (result.bad() || !to)
		return AW_ERR_COMPRESS;
	*out = (unsigned char *)malloc(length);
	if (*out)
		memcpy(*out, to, length);
	delete[] to;
	*len = length;
	return *out ? AW_OK : AW_ERR_MALLOC;
}
