/*
 * Drives the AwJ2k binding as an encoder and checks each result by decoding it again with the
 * helpers of the decode tests. Raw samples come in from arrays, files, single channels and placed
 * regions, and compressed inputs are transcoded. Output goes to buffers, raw types, tile parts and
 * other formats. Each test keeps one codec, whose options stay set across outputs, so sections
 * call the output reset before starting new targets. Bad values surface as AwJ2kException named by
 * code, sometimes at the setter and sometimes only when the encode runs.
 */
package com.belvaza.j2k.codec.engine;

import static com.belvaza.j2k.codec.engine.AwJ2kDecodeTest.decoder;
import static com.belvaza.j2k.codec.engine.AwJ2kDecodeTest.encode;
import static com.belvaza.j2k.codec.engine.AwJ2kDecodeTest.errorOf;
import static com.belvaza.j2k.codec.engine.AwJ2kDecodeTest.pattern;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Encoding through the codec binding, checked by decoding what comes back. */
class AwJ2kEncodeTest implements AwJ2kParameters {

	@TempDir
	Path dir;

	/**
	 * Decodes with type detection and interleaved output; the decoder object is left undestroyed.
	 */
	static byte[] decoded(byte[] compressed) throws AwJ2kException {
		return decoder(compressed).AwJ2kGetOutputImageRaw(true).getImage();
	}

	/** Whether the marker stands in the bytes. */
	static boolean hasMarker(byte[] data, int marker) {
		// Checks each adjacent byte pair against the marker's high byte and then its low byte, so
		// 0xFF91 is matched as 0xFF, 0x91. The bound i + 1 < length keeps the pair in range. A
		// match anywhere counts, so this checks presence only, not where the marker sits.
		for (int i = 0; i + 1 < data.length; i++)
			if ((data[i] & 0xFF) == marker >> 8 && (data[i + 1] & 0xFF) == (marker & 0xFF))
				return true;
		return false;
	}

	@Test
	void encodesEveryRawInputToEveryOutput() throws Exception {
		AwJ2k codec = new AwJ2k();
		// 12 significant bits in 16, big-endian, signed
		byte[] wide = new byte[8 * 4 * 2];
		short[] expected = new short[8 * 4];
		for (int i = 0; i < expected.length; i++) {
			// Values run from -1500 at i = 0 to 1600 at i = 31, inside the signed 12-bit range of
			// -2048 to 2047. Each value is stored high byte first, so -1500 (0xFA24) becomes 0xFA,
			// 0x24.
			expected[i] = (short) (i * 100 - 1500);
			wide[2 * i] = (byte) (expected[i] >> 8);
			wide[2 * i + 1] = (byte) expected[i];
		}
		// 4 rows of 8 single-channel samples, 12 significant bits in 16, big-endian; a decode with
		// big-endian output returns the same bytes, sign included.
		codec.AwJ2kSetInputImageRawExtended(wide, 4, 8, 1, 12, 16, AW_J2K_ENDIAN_BIG, true, true);
		AwJ2k signed = decoder(codec.AwJ2kGetOutputImage().getImage());
		signed.AwJ2kSetOutputRawEndianness(AW_J2K_ENDIAN_BIG);
		assertArrayEquals(wide, signed.AwJ2kGetOutputImageRaw(true).getImage());

		short[] shorts = new short[6 * 5 * 2];
		for (int i = 0; i < shorts.length; i++)
			shorts[i] = (short) (i * 1000);
		// 6 columns, 5 rows and 2 channels of 16 bits; decoded to shorts with the same layout
		// flag, the array comes back unchanged.
		codec.AwJ2kSetInputImageRawEx(shorts, 5, 6, 2, 16, 16, false);
		AwOutputImageRawShortValue back = decoder(codec.AwJ2kGetOutputImage().getImage()).AwJ2kGetOutputImageRawShort(0, false);
		assertArrayEquals(shorts, back.getImage());

		byte[] rgb = pattern(16, 8, 3);
		Path raw = Files.write(dir.resolve("in.raw"), rgb);
		// The raw file is read as 8 rows by 16 columns of 24-bit RGB.
		codec.AwJ2kSetInputImageFileRaw(raw.toString(), 8, 16, 3, 24, true);
		assertArrayEquals(rgb, decoded(codec.AwJ2kGetOutputImage().getImage()));
		codec.AwJ2kSetInputImageFileRawEx(raw.toString(), 8, 16, 3, 8, 8, true);
		// Asking for the raw interleaved type skips compression and gives back the input samples.
		assertArrayEquals(rgb, codec.AwJ2kGetOutputImageType(AW_J2K_FORMAT_RAW_INTERLEAVED).getImage());
		codec.AwJ2kSetInputImageFileRawExtended(raw.toString(), 8, 16, 3, 8, 8, AW_J2K_ENDIAN_LOCAL_MACHINE, true, false);
		// The plain raw type comes out planar: the channel-1 plane begins after 16 * 8 = 128
		// samples, and its first sample is channel 1 of pixel 0, rgb[1].
		assertEquals(rgb[1], codec.AwJ2kGetOutputImageType(AW_J2K_FORMAT_RAW).getImage()[16 * 8]);

		// a raw image laid out, then filled channel by channel and region by region
		byte[] gray = pattern(16, 8, 1);
		byte[] grayJ2k = encode(gray, 16, 8, 1, AW_J2K_FORMAT_J2K);
		// The layout must be declared first, because a channel call without it is a call-sequence
		// error, as the last test shows. The three channels then come from three different sources
		// of the same 16 x 8 size.
		codec.AwJ2kSetInputRawInformation(8, 16, 3, 24, true);
		codec.AwJ2kSetInputImageRawChannel(0, gray, gray.length);
		codec.AwJ2kSetInputImageChannel(1, grayJ2k, grayJ2k.length);
		codec.AwJ2kSetInputImageChannelFile(2, Files.write(dir.resolve("gray.j2k"), grayJ2k).toString());
		byte[] three = decoded(codec.AwJ2kGetOutputImage().getImage());
		// Every pixel carries the gray value in all three channels.
		for (int i = 0; i < gray.length; i++)
			assertArrayEquals(new byte[] { gray[i], gray[i], gray[i] }, Arrays.copyOfRange(three, 3 * i, 3 * i + 3));
		// One three-channel codestream fills channels 0 to 2 at once and replaces the gray ones.
		codec.AwJ2kSetInputImageChannelRange(0, 3, encode(rgb, 16, 8, 3, AW_J2K_FORMAT_J2K), encode(rgb, 16, 8, 3, AW_J2K_FORMAT_J2K).length);
		assertArrayEquals(rgb, decoded(codec.AwJ2kGetOutputImage().getImage()));
		// Only channel 1 is refilled from the gray file, so pixel 5 keeps its other channels and
		// gets gray[5] in channel 1.
		codec.AwJ2kSetInputImageChannelRangeFile(1, 1, dir.resolve("gray.j2k").toString());
		assertEquals(gray[5], decoded(codec.AwJ2kGetOutputImage().getImage())[5 * 3 + 1]);

		// A 16 x 16 single-channel canvas is filled by regions placed at x, y: the codestream at
		// (0, 8) covers rows 8 to 15 and the file at (0, 0) covers rows 0 to 7. Row 11, column 1
		// therefore holds gray row 3, column 1, which is gray[16*3 + 1].
		codec.AwJ2kSetInputRawInformationEx(16, 16, 1, 8, 8, true);
		codec.AwJ2kSetInputImageRegion(0, 8, grayJ2k, grayJ2k.length);
		codec.AwJ2kSetInputImageRegionFile(0, 0, dir.resolve("gray.j2k").toString());
		// A 2 x 1 raw patch at x 4, y 2 comes after the file region and overwrites it, so row 2,
		// column 5 holds 9.
		codec.AwJ2kSetInputImageRawRegion(4, 2, 2, 1, 1, new byte[] { 7, 9 }, true);
		byte[] quilt = decoded(codec.AwJ2kGetOutputImage().getImage());
		assertEquals(gray[0], quilt[0]);
		assertEquals(gray[16 * 3 + 1], quilt[16 * 11 + 1]);
		assertEquals(9, quilt[2 * 16 + 5]);
		// The short form fills a patch from 16-bit values; 200 fits the 8-bit channel and reads
		// back as the byte -56.
		codec.AwJ2kSetInputImageRawRegion(0, 0, 1, 1, 1, new short[] { 200 }, true);
		assertEquals((byte) 200, decoded(codec.AwJ2kGetOutputImage().getImage())[0]);

		// depth and subsampling of a channel in the codestream
		codec.AwJ2kSetInputImageRaw(rgb, 8, 16, 3, 24, true);
		// Channel 0 is stored at 6 bits and channel 2 is subsampled by 2 in both directions; the
		// decoder reads both facts back from the codestream.
		codec.AwJ2kSetInputRawChannelBpp(0, 6);
		codec.AwJ2kSetInputRawChannelSubsampling(2, 2, 2);
		AwJ2k sub = decoder(codec.AwJ2kGetOutputImage().getImage());
		assertEquals(6, sub.AwJ2kGetInputJ2kChannelBpp(0));
		assertEquals(2, sub.AwJ2kGetInputJ2kChannelSubsampling(2).getXSubsampling());
		codec.AwJ2kSetInputRawEndianness(AW_J2K_ENDIAN_SMALL);

		// outputs: typed buffer, file, callback, tile-parts; a compressed input is transcoded
		codec.AwJ2kSetInputImageRaw(rgb, 8, 16, 3, 24, true);
		// 8 x 8 tiles split the 16 x 8 image into two. The whole stream is encoded first, then the
		// same stream is drawn again part by part.
		codec.AwJ2kSetOutputJ2kTileSize(8, 8);
		byte[] whole = codec.AwJ2kGetOutputImage().getImage();
		ByteArrayOutputStream parts = new ByteArrayOutputStream();
		AwOutputImageJ2kTilePartValue part;
		// A do-while is used so that the final part, the one that reports COMPLETE, is written
		// too; only getImageLength bytes of each part are copied.
		do {
			part = codec.AwJ2kGetOutputImageJ2kTilePart();
			parts.write(part.getImage(), 0, part.getImageLength());
		} while (part.getEncoderStatus() == AW_J2K_ENCODER_IN_PROGRESS);
		assertEquals(AW_J2K_ENCODER_COMPLETE, part.getEncoderStatus());
		// The parts joined together equal the whole stream byte for byte.
		assertArrayEquals(whole, parts.toByteArray());
		// The JP2 output becomes the next input, and that codec transcodes it to JPEG, which type
		// detection recognises.
		AwJ2k transcoder = decoder(codec.AwJ2kGetOutputImageType(AW_J2K_FORMAT_JP2).getImage());
		assertEquals(AW_J2K_FORMAT_JPG, decoder(transcoder.AwJ2kGetOutputImageType(AW_J2K_FORMAT_JPG).getImage()).AwJ2kGetInputType());
	}

	@Test
	void rateControlMeetsItsTargetsLayerByLayer() throws Exception {
		byte[] rgb = pattern(64, 64, 3);
		AwJ2k codec = new AwJ2k();
		codec.AwJ2kSetInputImageRaw(rgb, 64, 64, 3, 24, true);
		// The status stays NOT_STARTED until the first output call and reads COMPLETE after it.
		assertEquals(AW_J2K_ENCODER_NOT_STARTED, codec.AwJ2kGetOutputJ2kEncoderStatus());
		// The lossless size serves as the upper bound for the lossy targets below.
		int lossless = codec.AwJ2kGetOutputImage().getImageLength();
		assertEquals(AW_J2K_ENCODER_COMPLETE, codec.AwJ2kGetOutputJ2kEncoderStatus());

		// Ratio 24 on 64 x 64 x 3 = 12288 bytes allows 512 bytes; the test adds 200 bytes of
		// slack.
		codec.AwJ2kSetOutputJ2kRatio(24);
		assertTrue(codec.AwJ2kGetOutputImage().getImageLength() <= rgb.length / 24 + 200);
		// 0.5 bits per pixel over 4096 pixels is 2048 bits, or 256 bytes, written as 64 * 64 / 16,
		// again with 200 bytes of slack.
		codec.AwJ2kSetOutputJ2kBitrate(0.5f);
		assertTrue(codec.AwJ2kGetOutputImage().getImageLength() <= 64 * 64 / 16 + 200);
		codec.AwJ2kSetOutputJ2kFileSize(1000);
		assertTrue(codec.AwJ2kGetOutputImage().getImageLength() <= 1200);
		// A PSNR target of 30 only has to come out below the lossless size.
		codec.AwJ2kSetOutputJ2kPsnr(30);
		assertTrue(codec.AwJ2kGetOutputImage().getImageLength() < lossless);

		codec.AwJ2kOutputResetOptions();
		// Three layers: layer 0 gets ratio 60 and layer 1 gets 2 bits per pixel through the Ex
		// form, which takes one more index before the layer. Layer 2 has no target and stays
		// lossless.
		codec.AwJ2kSetOutputJ2kLayers(3);
		codec.AwJ2kSetOutputJ2kLayerRatio(0, 60);
		codec.AwJ2kSetOutputJ2kLayerBitrateEx(0, 1, 2f);
		byte[] layered = codec.AwJ2kGetOutputImage().getImage();
		AwJ2k reader = decoder(layered);
		assertEquals(3, reader.AwJ2kGetProgressionInfo().getOutputNumLayers());
		// Decoding only up to quality level 1 drops the last layer and loses exactness, while all
		// layers give the pattern back.
		reader.AwJ2kSetInputJ2kQualLevel(1);
		assertFalse(Arrays.equals(rgb, reader.AwJ2kGetOutputImageRaw(true).getImage()));
		assertArrayEquals(rgb, decoded(layered));
		// The PSNR estimates rise from layer to layer, and the lossless last layer reports
		// infinity.
		float first = codec.AwJ2kGetOutputJ2kLayerPsnrEstimate(0).getPsnr(), second = codec.AwJ2kGetOutputJ2kLayerPsnrEstimate(1).getPsnr();
		assertTrue(first < second, first + " < " + second);
		assertEquals(Float.POSITIVE_INFINITY, codec.AwJ2kGetOutputJ2kLayerPsnrEstimate(2).getPsnr());
		// After the added size and ratio targets, the stream is still smaller than the lossless
		// one.
		codec.AwJ2kSetOutputJ2kLayerSize(0, 600);
		codec.AwJ2kSetOutputJ2kLayerSizeEx(1, 1, 1200);
		codec.AwJ2kSetOutputJ2kLayerRatioEx(0, 2, 5);
		assertTrue(codec.AwJ2kGetOutputImage().getImageLength() < lossless);

		codec.AwJ2kOutputResetOptions();
		codec.AwJ2kSetOutputJ2kLayers(2);
		// The targets are 25 and 40 dB, and the estimate for layer 0 may fall 1 dB short of its
		// target.
		codec.AwJ2kSetOutputJ2kLayerPsnr(0, 25);
		codec.AwJ2kSetOutputJ2kLayerPsnrEx(-1, 1, 40);
		assertTrue(codec.AwJ2kGetOutputJ2kLayerPsnrEstimate(0).getPsnr() >= 24);
		// A ratio target on layer 1, which already has a PSNR target, is accepted when set and
		// refused only when the encode runs.
		codec.AwJ2kSetOutputJ2kLayerRatio(1, 10);
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kGetOutputImage()));

		// A layer's slope cannot be read before any slope is set.
		assertEquals("AW_J2K_ERROR_INVALID_CALL_SEQUENCE", errorOf(() -> codec.AwJ2kGetOutputJ2kLayerRDSlope(0)));
		// Layer 0 reads the global 40000, and layer 1 reads its own 42000.
		codec.AwJ2kSetOutputJ2kRDSlope(40000);
		codec.AwJ2kSetOutputJ2kLayerRDSlope(1, 42000);
		codec.AwJ2kSetOutputJ2kLayerRDSlopeEx(0, 2, 43000);
		assertEquals(40000f, codec.AwJ2kGetOutputJ2kLayerRDSlope(0));
		assertEquals(42000f, codec.AwJ2kGetOutputJ2kLayerRDSlope(1));
		codec.AwJ2kSetOutputJ2kTolerance(0.5f);
		// With two layers, index 2 is out of bounds, and zero layers is rejected.
		assertEquals("J2K_INTERFACE_INDEX_OUT_OF_BOUNDS", errorOf(() -> codec.AwJ2kGetOutputJ2kLayerPsnrEstimate(2)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputJ2kLayers(0)));
	}

	@Test
	void codingOptionsShapeTheCodestream() throws Exception {
		byte[] rgb = pattern(64, 32, 3);
		AwJ2k codec = new AwJ2k();
		// 32 rows by 64 columns of RGB; every setting below applies to the one lossless encode
		// that follows.
		codec.AwJ2kSetInputImageRaw(rgb, 32, 64, 3, 24, true);
		// The reversible 5/3 wavelet with 2 levels gives 3 resolutions.
		codec.AwJ2kSetOutputJ2kXformEx(AW_J2K_WV_TYPE_R53, 2, 1, 0);
		codec.AwJ2kSetOutputJ2kColorXform(AW_J2K_CT_SKIP);
		codec.AwJ2kSetOutputJ2kColorXform(0, AW_J2K_CT_PERFORM);
		codec.AwJ2kSetOutputJ2kProgOrder(AW_J2K_PO_RESOLUTION_LAYER_COMPONENT_POSITION);
		codec.AwJ2kSetOutputJ2kTilePartitionDepth(1);
		codec.AwJ2kSetOutputJ2kCblockSize(32, 32);
		codec.AwJ2kSetOutputJ2kCblockSizeEx(0, -1, 16, 16);
		codec.AwJ2kSetOutputJ2kPrecinctSize(-1, AW_J2K_SELECT_ALL_LEVELS, 64, 64);
		codec.AwJ2kSetOutputJ2kArithCodingOpt(1, 1);
		codec.AwJ2kSetOutputJ2kArithCodingOptEx(1, 0, 1, 0);
		codec.AwJ2kSetOutputJ2kTileToc();
		codec.AwJ2kSetOutputJ2kTileDataToc();
		codec.AwJ2kSetOutputJ2kCompReg(1, 100, 200);
		codec.AwJ2kSetOutputJ2kGuardBits(1);
		byte[] j2k = codec.AwJ2kGetOutputImage().getImage();
		assertArrayEquals(rgb, decoded(j2k));
		assertTrue(hasMarker(j2k, 0xFF91) && hasMarker(j2k, 0xFF92), "SOP and EPH");
		assertTrue(hasMarker(j2k, 0xFF55) && hasMarker(j2k, 0xFF58), "TLM and PLT");

		AwJ2k reader = decoder(j2k);
		AwProgressionInfoValue progression = reader.AwJ2kGetProgressionInfo();
		assertEquals(AW_J2K_PO_RESOLUTION_LAYER_COMPONENT_POSITION, progression.getOutputProgressionOrder());
		// With resolution-first order and 2 transform levels there are 3 progression levels, one
		// per resolution, and 3 precincts.
		assertEquals(2, progression.getOutputNumTransformLevels());
		assertEquals(3, progression.getOutputNumProgLevels());
		assertEquals(3, progression.getOutputNumPrecincts());
		// Each level's byte count marks where that level ends: the offsets rise and the last
		// equals the stream length. A prefix cut at the first offset has exactly one level
		// available.
		int lowest = reader.AwJ2kGetProgByteCountInfo(0).getOutputProgOffset();
		assertTrue(lowest < reader.AwJ2kGetProgByteCountInfo(1).getOutputProgOffset());
		assertEquals(j2k.length, reader.AwJ2kGetProgByteCountInfo(2).getOutputProgOffset());
		AwJ2k prefix = decoder(Arrays.copyOf(j2k, lowest));
		assertEquals(1, prefix.AwJ2kGetProgressionInfo().getOutputProgAvailable());
		// The registration offset set for channel 1 reads back as y = 200.
		assertEquals(200, reader.AwJ2kGetInputCompRegInfo(1).getYRegistration());
		// Progression level 0 is the lowest resolution: 64 columns halved twice is 16.
		reader.AwJ2kSetInputJ2kProgLevel(0);
		assertEquals(16, reader.AwJ2kGetOutputImageRaw(true).getNumCols());

		codec.AwJ2kOutputResetOptions();
		// The image spans x 5 to 69 and y 3 to 35. 32 x 16 tiles anchored at (1, 2) start at x 1,
		// 33, 65 and y 2, 18, 34, so 3 columns and 3 rows of tiles cover it.
		codec.AwJ2kSetOutputJ2kImageOffset(5, 3);
		codec.AwJ2kSetOutputJ2kTileOffset(1, 2);
		codec.AwJ2kSetOutputJ2kTileSize(32, 16);
		codec.AwJ2kSetOutputJ2kErrorRes(0, 0, 1);
		codec.AwJ2kSetOutputJ2kCodingStyle(2);
		codec.AwJ2kSetOutputJ2kChanPrecSizeEx(-1, 2, AW_J2K_SELECT_ALL_SUBBANDS, 16, 16);
		byte[] tiled = codec.AwJ2kGetOutputImage().getImage();
		AwTileInfoValue tiles = decoder(tiled).AwJ2kGetInputTileInfo();
		assertEquals(1, tiles.getOutputTileOffsetX());
		assertEquals(5, tiles.getOutputImageOffsetX());
		assertEquals(3, tiles.getOutputNumTileCols());
		assertEquals(3, tiles.getOutputNumTileRows());
		// After the reset, the options set in this block put SOP back into the stream.
		assertTrue(hasMarker(tiled, 0xFF91));
		assertArrayEquals(rgb, decoded(tiled));

		// options only recorded: checked, kept, and the image still encodes
		codec.AwJ2kSetOutputJ2kQuantOptions(AW_J2K_QUANTIZATION_EXPOUNDED);
		codec.AwJ2kSetOutputJ2kQuantBinwidthScale(0.5f);
		codec.AwJ2kSetOutputJ2kQuantBinwidthScale(1, AW_J2K_SELECT_HL_SUBBAND, 0.5f);
		codec.AwJ2kSetOutputJ2kChanQuant(0, 1);
		codec.AwJ2kSetOutputJ2kChanQuantEx(0, 1, 2);
		codec.AwJ2kSetOutputJ2kGuardBitsEx(1, AW_J2K_SELECT_LL_SUBBAND, 2);
		codec.AwJ2kSetOutputJ2kPredOffset(100);
		codec.AwJ2kSetOutputJ2kPredOffsetEx(0, 3);
		codec.AwJ2kSetOutputJ2kLambda(1f);
		codec.AwJ2kSetOutputJ2kTransformWeight(1, 1, 0, 0, 1f);
		codec.AwJ2kSetOutputJ2kWaveletMct(0, 1, 1);
		codec.AwJ2kSetOutputJ2kHeaderOption(true, false);
		codec.AwJ2kSetOutputJ2kErrorResEx(1, 1, 2, 3, 4);
		codec.AwJ2kSetOutputJ2kTileDataTocEx(0, true);
		assertArrayEquals(rgb, decoded(codec.AwJ2kGetOutputImage().getImage()));

		// 128 x 64 is 8192 samples, more than the 4096 that JPEG 2000 allows for a code block, and
		// a 48-wide precinct is not a power of two.
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputJ2kCblockSize(128, 64)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputJ2kPrecinctSize(0, 1, 48, 64)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputJ2kProgOrder(5)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputJ2kGuardBits(8)));
		// Nine levels of the 9/7 transform are accepted when set and refused only when the encode
		// runs.
		codec.AwJ2kSetOutputJ2kXform(AW_J2K_WV_TYPE_I97, 9);
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kGetOutputImage()));
	}

	@Test
	void commentsAreWrittenAndReadBack() throws Exception {
		AwJ2k codec = new AwJ2k();
		codec.AwJ2kSetInputImageRaw(pattern(16, 16, 1), 16, 16, 1, 8, true);
		// Only the first 5 characters, "first", are written, and the binary comment keeps 3 of its
		// 4 bytes.
		codec.AwJ2kSetOutputJ2kAddComment("first comment", 5, AW_J2K_CO_LOCATION_MAIN_HEADER, AW_J2K_CO_ISO_8859);
		codec.AwJ2kSetOutputJ2kAddCommentBinary(new byte[] { 1, 2, 3, 4 }, 3, AW_J2K_CO_LOCATION_TILEPART_HEADER);
		codec.AwJ2kSetOutputJ2kAddComment("second", 6, AW_J2K_CO_LOCATION_MAIN_HEADER, AW_J2K_CO_ISO_8859);
		codec.AwJ2kSetOutputJ2kTileToc();
		byte[] j2k = codec.AwJ2kGetOutputImage().getImage();
		AwJ2k reader = decoder(j2k);
		// Main-header comments are read back first in the order added, followed by the tile-part
		// one, so index 2 is the binary comment and index 3 is out of bounds.
		assertEquals(3, reader.AwJ2kGetInputNumCommentsInfo().getOutputNumComments());
		AwInputCommentsInfoValue text = reader.AwJ2kGetInputCommentsInfo(0);
		assertEquals("first", new String(text.getOutputCommentBuffer(), 0, text.getOutputCommentLength(), "ISO-8859-1"));
		assertEquals(AW_J2K_CO_ISO_8859, text.getOutputCommentType());
		assertEquals(AW_J2K_CO_LOCATION_MAIN_HEADER, text.getOutputCommentLocation());
		AwInputCommentsInfoValue binary = reader.AwJ2kGetInputCommentsInfo(2);
		assertArrayEquals(new byte[] { 1, 2, 3 }, binary.getOutputCommentBuffer());
		assertEquals(AW_J2K_CO_BINARY, binary.getOutputCommentType());
		assertEquals(AW_J2K_CO_LOCATION_TILEPART_HEADER, binary.getOutputCommentLocation());
		// The comments leave the image data intact and the decode full.
		assertEquals(pattern(16, 16, 1)[40], decoded(j2k)[40]);
		assertEquals(AW_J2K_DECODER_FULL_DECODE, reader.AwJ2kGetInputDecoderStatus().getDecoderStatus());
		assertEquals("J2K_INTERFACE_INDEX_OUT_OF_BOUNDS", errorOf(() -> reader.AwJ2kGetInputCommentsInfo(3)));

		// JPEG output carries all three comments, and there the third is "second", with a buffer
		// of exactly the 6 characters written.
		codec.AwJ2kSetOutputType(AW_J2K_FORMAT_JPG);
		AwJ2k jpeg = decoder(codec.AwJ2kGetOutputImage().getImage());
		assertEquals(3, jpeg.AwJ2kGetInputNumCommentsInfo().getOutputNumComments());
		assertEquals("second", new String(jpeg.AwJ2kGetInputCommentsInfo(2).getOutputCommentBuffer(), "ISO-8859-1"));

		// Clearing empties the comment list for later encodes.
		codec.AwJ2kSetOutputJ2kClearComnts();
		codec.AwJ2kSetOutputType(AW_J2K_FORMAT_J2K);
		assertEquals(0, decoder(codec.AwJ2kGetOutputImage().getImage()).AwJ2kGetInputNumCommentsInfo().getOutputNumComments());
		// Location 5 is rejected, and so is the call with a length of 2 for one character and
		// location -1.
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputJ2kAddComment("x", 1, 5, AW_J2K_CO_ISO_8859)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputJ2kAddComment("x", 2, -1, AW_J2K_CO_ISO_8859)));
	}

	@Test
	void outputGeometryTurnsSizesPadsAndRescales() throws Exception {
		byte[] gray = pattern(8, 4, 1);
		AwJ2k codec = new AwJ2k();
		// The input is 4 rows by 8 columns of gray.
		codec.AwJ2kSetInputImageRaw(gray, 4, 8, 1, 8, true);

		// Rotation 1 is a quarter turn clockwise: 8 x 4 becomes 4 wide and 8 tall, and the new
		// top-left is the old bottom-left, gray[3*8]. Rotation -2 is a half turn that brings the
		// last pixel, gray[31], to the front.
		codec.AwJ2kSetOutputComGeometryRotation(1);
		AwOutputImageRawValue turned = codec.AwJ2kGetOutputImageRaw(true);
		assertEquals(4, turned.getNumCols());
		assertEquals(8, turned.getNumRows());
		assertEquals(gray[3 * 8], turned.getImage()[0]);
		codec.AwJ2kSetOutputComGeometryRotation(-2);
		assertEquals(gray[31], codec.AwJ2kGetOutputImageRaw(true).getImage()[0]);
		codec.AwJ2kSetOutputComGeometryRotation(0);

		// Fitting 8 x 4 into 4 x 4 while keeping the aspect halves it to 4 x 2, with no padding.
		codec.AwJ2kSetOutputComImageSize(4, 4, AW_J2K_PRESERVE_ASPECT_RATIO_NO_PAD);
		assertEquals(2, codec.AwJ2kGetOutputImageRaw(true).getNumRows());
		// Stretched to 16 x 16, output row 1 is still expected to start with gray[0].
		codec.AwJ2kSetOutputComImageSize(16, 16, AW_J2K_MODIFY_ASPECT_RATIO);
		assertEquals(gray[0], codec.AwJ2kGetOutputImageRaw(true).getImage()[16]);
		// With the aspect kept, 8 x 4 grows to 16 x 8 and the other 8 rows are padding. With
		// padding on top, 77 fills row 0 and the image starts at row 8, offset 8 * 16.
		codec.AwJ2kSetOutputComImageSize(16, 16, AW_J2K_PRESERVE_ASPECT_RATIO);
		codec.AwJ2kSetOutputComPaddingValue(-1, 77);
		codec.AwJ2kSetOutputComPaddingLocation(0, AW_J2K_PADDING_LOCATION_TOP);
		byte[] padded = codec.AwJ2kGetOutputImageRaw(true).getImage();
		assertEquals(77, padded[0]);
		assertEquals(gray[0], padded[8 * 16]);
		// Size 0 x 0 turns resizing off, so the checks below index the original 8 x 4 layout.
		codec.AwJ2kSetOutputComImageSize(0, 0, AW_J2K_PRESERVE_ASPECT_RATIO);

		// 4 bits maps 0..255 onto 0..15 with rounding: gray[9] is x 1, y 1, so 3 + 5 = 8, and
		// round(8 * 15 / 255) = round(0.47) = 0.
		codec.AwJ2kSetOutputComBitDepth(0, 4);
		AwOutputImageRawValue shallow = codec.AwJ2kGetOutputImageRaw(true);
		assertEquals(4, shallow.getNumBitsPerPixel());
		assertEquals(Math.round((gray[9] & 0xFF) * 15 / 255f), shallow.getImage()[9]);
		// 12-bit output with scale 2 and offset 10 gives value*2 + 10, and big-endian puts sample
		// 1 in bytes 2 and 3, high byte first; gray[1] = 3 gives 16.
		codec.AwJ2kSetOutputComBitDepthScalingParameters(0, 12, 2f, 10f);
		codec.AwJ2kSetOutputRawEndianness(AW_J2K_ENDIAN_BIG);
		byte[] deep = codec.AwJ2kGetOutputImageRaw(true).getImage();
		assertEquals((gray[1] & 0xFF) * 2 + 10, (deep[2] & 0xFF) << 8 | deep[3] & 0xFF);
		codec.AwJ2kOutputResetOptions();

		codec.AwJ2kSetOutputType(AW_J2K_FORMAT_JPG);
		// JPEG quality 10 must give a smaller file than quality 100.
		codec.AwJ2kSetOutputJpegOptions(10);
		int small = codec.AwJ2kGetOutputImage().getImageLength();
		codec.AwJ2kSetOutputJpegOptions(100);
		assertTrue(small < codec.AwJ2kGetOutputImage().getImageLength());

		// 17 bits, padding location 5, quality 101 and endianness 3 are each out of range.
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputComBitDepth(0, 17)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputComPaddingLocation(0, 5)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputJpegOptions(101)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputRawEndianness(3)));
	}

	@Test
	void rawInputErrorsNameTheirCause() throws Exception {
		AwJ2k codec = new AwJ2k();
		// A channel call before any raw layout is out of sequence.
		assertEquals("AW_J2K_ERROR_INVALID_CALL_SEQUENCE", errorOf(() -> codec.AwJ2kSetInputImageRawChannel(0, new byte[4], 4)));
		// 4 x 4 at 8 bits needs 16 bytes, so 10 bytes is a mismatch; 12 bits in 12 allocated is
		// refused as a parameter.
		assertEquals("AW_J2K_ERROR_IMAGE_MISMATCH_ERROR", errorOf(() -> codec.AwJ2kSetInputImageRaw(new byte[10], 4, 4, 1, 8, true)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetInputImageRawEx(new byte[32], 4, 4, 1, 12, 12, true)));
		assertEquals("AW_J2K_ERROR_FILE_OPEN", errorOf(() -> codec.AwJ2kSetInputImageFileRaw(dir.resolve("none").toString(), 4, 4, 1, 8, true)));
		// 4 x 4 with 16 bits over two channels needs 16 bytes per channel, so 8 bytes is a
		// mismatch, and index 2 lies past channels 0 and 1.
		codec.AwJ2kSetInputRawInformation(4, 4, 2, 16, false);
		assertEquals("AW_J2K_ERROR_IMAGE_MISMATCH_ERROR", errorOf(() -> codec.AwJ2kSetInputImageRawChannel(1, new byte[8], 8)));
		assertEquals("J2K_INTERFACE_INDEX_OUT_OF_BOUNDS", errorOf(() -> codec.AwJ2kSetInputImageRawChannel(2, new byte[16], 16)));
		// A 2 x 2 patch at (3, 3) runs past the 4 x 4 edge, and an 8 x 8 codestream does not fit a
		// 4 x 4 channel.
		assertEquals("AW_J2K_ERROR_IMAGE_MISMATCH_ERROR", errorOf(() -> codec.AwJ2kSetInputImageRawRegion(3, 3, 2, 2, 1, new byte[4], true)));
		byte[] big = encode(pattern(8, 8, 1), 8, 8, 1, AW_J2K_FORMAT_J2K);
		assertEquals("AW_J2K_ERROR_IMAGE_MISMATCH_ERROR", errorOf(() -> codec.AwJ2kSetInputImageChannel(0, big, big.length)));
		// Subsampling by 0 is refused, and TIF is an unsupported output type.
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetInputRawChannelSubsampling(0, 0, 1)));
		assertEquals("AW_J2K_ERROR_UNSUPPORTED_IMAGE_TYPE", errorOf(() -> codec.AwJ2kSetOutputType(AW_J2K_FORMAT_TIF)));
	}
}
