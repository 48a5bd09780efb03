/*
 * Exercises the AwJ2k binding as a decoder and holds the helpers that the encoding tests import
 * statically. Test images are made in-process: pattern builds interleaved samples, encode
 * compresses them losslessly on a short-lived codec, and decoder returns a live codec holding the
 * compressed bytes. Each test then sets decode options, queries facts about the input, or decodes
 * and compares samples with the pattern. Failures arrive as AwJ2kException, and errorOf returns
 * its message, which is the name of the error code. Options set on a codec stay in force across
 * decodes until a reset call or a new selection replaces them.
 */
package com.belvaza.j2k.codec.engine;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The codec binding as its callers use it: object life, decoding, input facts, decode options, errors. */
class AwJ2kDecodeTest implements AwJ2kParameters {

	/**
	 * JUnit injects a fresh temporary directory before each test and removes it afterwards; the
	 * file tests write their inputs and outputs there.
	 */
	@TempDir
	Path dir;

	/** w x h samples of `bands` interleaved channels following a pattern of x, y and channel. */
	static byte[] pattern(int w, int h, int bands) {
		byte[] samples = new byte[w * h * bands];
		// Sample i belongs to pixel i / bands and channel i % bands, and the pixel gives x = pixel
		// % w and y = pixel / w; the value x*3 + y*5 + channel*60 is cut to a byte. For w = 20,
		// bands = 3, i = 65: pixel 21, x 1, y 1, channel 2, so 3 + 5 + 120 = 128, stored as -128.
		// Neighbouring pixels and channels differ, so a swapped row, column or channel shows up in
		// a comparison.
		for (int i = 0; i < samples.length; i++)
			samples[i] = (byte) ((i / bands % w) * 3 + (i / bands / w) * 5 + (i % bands) * 60);
		return samples;
	}

	/** The samples encoded as the given type, lossless. */
	static byte[] encode(byte[] samples, int w, int h, int bands, int type) throws AwJ2kException {
		AwJ2k codec = new AwJ2k();
		// Rows come before columns; bits per pixel is 8 per channel capped at 24, so 1 band gives
		// 8 and 3 bands give 24. No rate is set, and the tests expect the decoded samples to equal
		// the pattern exactly.
		codec.AwJ2kSetInputImageRaw(samples, h, w, bands, 8 * Math.min(bands, 3), true);
		codec.AwJ2kSetOutputType(type);
		// The bytes are taken before the destroy, because any call on a destroyed object throws.
		byte[] encoded = codec.AwJ2kGetOutputImage().getImage();
		codec.AwJ2kDestroy();
		return encoded;
	}

	/**
	 * The codec is returned undestroyed, so the caller can set options, query input facts and
	 * decode it repeatedly. The input type is left to detection from the bytes.
	 */
	static AwJ2k decoder(byte[] compressed) throws AwJ2kException {
		AwJ2k codec = new AwJ2k();
		codec.AwJ2kSetInputImage(compressed, compressed.length);
		return codec;
	}

	/**
	 * Requires the call to throw AwJ2kException and returns its message, which the tests compare
	 * with the expected error code name.
	 */
	static String errorOf(Executable call) {
		return assertThrows(AwJ2kException.class, call::run).getMessage();
	}

	/**
	 * Lets lambdas throw checked exceptions such as AwJ2kException; errorOf passes run on to
	 * assertThrows as JUnit's own executable.
	 */
	interface Executable {
		void run() throws Exception;
	}

	static class ProtectionFirst {
		/**
		 * Runs as main in a separate JVM, so enabling error protection is the first call on the
		 * binding, before any AwJ2k object exists. An exception here ends the process with a
		 * non-zero exit code.
		 */
		public static void main(String[] args) {
			AwJ2k.AwJ2kEnableErrorProtectionMode(true);
		}
	}

	@Test
	void objectLifeResetsOptionsAndFailsAfterDestroy() throws Exception {
		byte[] j2k = encode(pattern(32, 16, 1), 32, 16, 1, AW_J2K_FORMAT_J2K);
		AwJ2k codec = decoder(j2k);
		assertTrue(codec.AwJ2kGetLibraryVersion().getLibraryVersionId() > 0);
		assertTrue(new String(codec.AwJ2kGetLibraryVersion().getLibraryVersion(), "US-ASCII").contains("OpenJPEG"));

		// Resolution level 0 is the lowest: the 32-column image comes out 2 columns wide, and the
		// input reset brings back all 32.
		codec.AwJ2kSetInputJ2kResLevel(0, 0);
		assertEquals(2, codec.AwJ2kGetOutputImageRaw(true).getNumCols());
		codec.AwJ2kInputResetOptions();
		assertEquals(32, codec.AwJ2kGetOutputImageRaw(true).getNumCols());

		codec.AwJ2kSetOutputType(AW_J2K_FORMAT_JPG);
		// The output reset undoes the JPEG type, so the output starts with the same four header
		// bytes as the J2K input.
		codec.AwJ2kOutputResetOptions();
		assertArrayEquals(Arrays.copyOf(j2k, 4), Arrays.copyOf(codec.AwJ2kGetOutputImage().getImage(), 4));
		codec.AwJ2kSetInputJ2kResLevel(0, 0);
		// Resetting all options clears the input resolution level too, so all 16 rows come back.
		codec.AwJ2kResetAllOptions();
		assertEquals(16, codec.AwJ2kGetOutputImageRaw(true).getNumRows());

		codec.AwJ2kSetInternalOption(AW_J2K_INTERNAL_ARITHMETIC_OPTION, AW_J2K_INTERNAL_USE_FIXED_POINT);
		// The fixed-point choice is accepted for the arithmetic option, but option number 2 is
		// rejected as a bad parameter.
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetInternalOption(2, 0)));
		// Protection mode is set for the whole process through a static call, and it is tried
		// again below in a fresh process.
		AwJ2k.AwJ2kEnableErrorProtectionMode(true);
		// also as the first call of a program, before any object is made
		Process first = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-Djava.library.path=" + System.getProperty("java.library.path"),
				"-cp", System.getProperty("java.class.path"), ProtectionFirst.class.getName()).inheritIO().start();
		// Exit code 0 means the call raised nothing, even though no object had been made.
		assertEquals(0, first.waitFor());

		// After destroy, both a query and a second destroy throw, so an object is destroyed once
		// and is not used afterwards.
		codec.AwJ2kDestroy();
		assertThrows(AwJ2kException.class, () -> codec.AwJ2kGetInputImageInfo());
		assertThrows(AwJ2kException.class, () -> codec.AwJ2kDestroy());
	}

	@Test
	void decodesBuffersFilesAndTypesToRawSamplesFilesAndCallbacks() throws Exception {
		byte[] rgb = pattern(20, 10, 3);
		byte[] jp2 = encode(rgb, 20, 10, 3, AW_J2K_FORMAT_JP2);
		Path file = Files.write(dir.resolve("in.jp2"), jp2);

		AwJ2k codec = new AwJ2k();
		// The typed setter declares the input as JP2; an interleaved decode gives back the 20 x 10
		// RGB pattern exactly.
		codec.AwJ2kSetInputImageType(AW_J2K_FORMAT_JP2, jp2, jp2.length);
		assertArrayEquals(rgb, codec.AwJ2kGetOutputImageRaw(true).getImage());
		codec.AwJ2kSetInputImageFile(file.toString());
		// Selecting channel 1 alone gives one 8-bit channel, so sample i is the green of pixel i,
		// rgb[i*3 + 1], for all 200 pixels.
		AwOutputImageRawValueEx green = codec.AwJ2kGetOutputImageRawEx(1, true);
		assertEquals(1, green.getNumChannels());
		assertEquals(8, green.getNumBitsPerPixelAllocated());
		for (int i = 0; i < 200; i++)
			assertEquals(rgb[i * 3 + 1], green.getImage()[i]);
		codec.AwJ2kSetInputImageFileType(file.toString(), AW_J2K_FORMAT_JP2);
		// Planar order stores each channel whole. Channel 2 starts at 2 * 200, so pixel 7's blue
		// sits at that offset plus 7, and at rgb[3*7 + 2] in the interleaved pattern.
		byte[] planar = codec.AwJ2kGetOutputImageRawEx(AW_J2K_SELECT_ALL_CHANNELS, false).getImage();
		assertEquals(rgb[3 * 7 + 2], planar[2 * 200 + 7]);

		// A 16-bit request scales each 8-bit sample by 257, mapping 0 to 0 and 255 to 65535; three
		// 16-bit channels make 48 allocated bits.
		AwOutputImageRawShortValue shorts = codec.AwJ2kGetOutputImageRawShort(16, true);
		assertEquals(48, shorts.getNumBitsPerPixelAllocated());
		assertEquals((rgb[5] & 0xFF) * 257, shorts.getImage()[5] & 0xFFFF);

		// Going down one level halves both sides: 20 x 10 becomes 10 x 5.
		AwOutputImageRawValueEx small = codec.AwJ2kGetDownsampledOutputImageRaw(true, 1);
		assertEquals(10, small.getNumCols());
		assertEquals(5, small.getNumRows());

		Path j2kOut = dir.resolve("out.j2k"), jpgOut = dir.resolve("out.jpg"), rawOut = dir.resolve("out.raw");
		// The untyped file output decodes back to the exact pattern; the typed call below writes
		// JPEG instead.
		codec.AwJ2kGetOutputImageFile(j2kOut.toString());
		assertArrayEquals(rgb, decoder(Files.readAllBytes(j2kOut)).AwJ2kGetOutputImageRaw(true).getImage());
		codec.AwJ2kGetOutputImageFileType(jpgOut.toString(), AW_J2K_FORMAT_JPG);
		assertEquals(AW_J2K_FORMAT_JPG, decoder(Files.readAllBytes(jpgOut)).AwJ2kGetInputType());
		// The raw file holds the decoded interleaved samples: 10 rows, 3 x 8 = 24 bits per pixel,
		// byte for byte the pattern.
		AwOutputImageFileRawValue raw = codec.AwJ2kGetOutputImageFileRaw(rawOut.toString(), true);
		assertEquals(10, raw.getNumRows());
		assertEquals(24, raw.getNumBitsPerPixel());
		assertArrayEquals(rgb, Files.readAllBytes(rawOut));

		ByteArrayOutputStream called = new ByteArrayOutputStream();
		// The callback may fire more than once, so the pieces are appended in order and then
		// decoded as one stream.
		codec.AwJ2kGetOutputImageByCallback(new AwJ2kImageCallback() {
			public void ImageCallback(byte[] imageBytes) {
				called.write(imageBytes, 0, imageBytes.length);
			}
		});
		assertArrayEquals(rgb, decoder(called.toByteArray()).AwJ2kGetOutputImageRaw(true).getImage());
	}

	@Test
	void inputFactsComeFromTheInput() throws Exception {
		byte[] j2k = encode(pattern(40, 24, 3), 40, 24, 3, AW_J2K_FORMAT_J2K);
		AwJ2k codec = decoder(j2k);
		assertEquals(AW_J2K_FORMAT_J2K, codec.AwJ2kGetInputType());
		AwInputImageInfoValue info = codec.AwJ2kGetInputImageInfo();
		assertEquals(24, info.getNumOutputImageRows());
		// 24 bits per pixel is three 8-bit channels.
		assertEquals(24, info.getNumOutputBitsPerPixel());
		assertEquals(8, codec.AwJ2kGetInputChannelBpp(2));
		assertEquals(8, codec.AwJ2kGetInputJ2kChannelBpp(0));
		AwInputImageChnlSubsampValue subsampling = codec.AwJ2kGetInputJ2kChannelSubsampling(1);
		assertEquals(1, subsampling.getXSubsampling());

		AwTileInfoValue tiles = codec.AwJ2kGetInputTileInfo();
		// With no tile size the whole 40 x 24 image is a single tile with index 0.
		assertEquals(1, tiles.getOutputNumTileCols() * tiles.getOutputNumTileRows());
		AwSelectedTileGeomInfoValue tile = codec.AwJ2kGetInputSelectedTileGeomInfo(0);
		assertEquals(40, tile.getOutputNumTileCols());
		assertEquals(24, tile.getOutputNumTileRows());

		AwProgressionInfoValue progression = codec.AwJ2kGetProgressionInfo();
		// There is one layer and one progression level, and a complete stream has that level
		// available.
		assertEquals(AW_J2K_PO_LAYER_RESOLUTION_COMPONENT_POSITION, progression.getOutputProgressionOrder());
		assertEquals(1, progression.getOutputNumLayers());
		assertEquals(1, progression.getOutputNumProgLevels());
		assertEquals(1, progression.getOutputProgAvailable());
		assertEquals(3, progression.getNumOutputChannels());
		// The byte count for the only progression level ends where the stream ends.
		assertEquals(j2k.length, codec.AwJ2kGetProgByteCountInfo(0).getOutputProgOffset());
		assertEquals(0, codec.AwJ2kGetInputCompRegInfo(2).getXRegistration());
		assertEquals(0, codec.AwJ2kGetInputJ2kCapabilitiesInfo() & 0x4000);
		assertEquals(0, codec.AwJ2kGetInputJ2kMCTNumCollections(-1));

		// Bytes read stay at 0 until the first decode, then reach the full length, so reading
		// waits for the decode.
		assertEquals(0, codec.AwJ2kGetInputBytesReadInfo().getOutputNumBytesRead());
		codec.AwJ2kGetOutputImageRaw(true);
		assertEquals(j2k.length, codec.AwJ2kGetInputBytesReadInfo().getOutputNumBytesRead());
		assertEquals(AW_J2K_DECODER_FULL_DECODE, codec.AwJ2kGetInputDecoderStatus().getDecoderStatus());

		// A stream cut to two thirds reports truncation without any decode call, and its single
		// progression level is no longer available.
		byte[] cut = Arrays.copyOf(j2k, j2k.length * 2 / 3);
		AwJ2k truncated = decoder(cut);
		assertEquals(AW_J2K_DECODER_PARTIAL_DECODE_TRUNCATION, truncated.AwJ2kGetInputDecoderStatus().getDecoderStatus());
		assertEquals(0, truncated.AwJ2kGetProgressionInfo().getOutputProgAvailable());
	}

	@Test
	void decodeOptionsShapeTheDecodedImage() throws Exception {
		byte[] rgb = pattern(64, 32, 3);
		byte[] j2k = encode(rgb, 64, 32, 3, AW_J2K_FORMAT_J2K);
		AwJ2k codec = decoder(j2k);

		// For this 64-column image, level 4 gives 32 columns, one halving below full size;
		// selecting all levels restores full size.
		codec.AwJ2kSetInputJ2kResLevel(0, 4);
		assertEquals(32, codec.AwJ2kGetOutputImageRaw(true).getNumCols());
		codec.AwJ2kSetInputJ2kResLevel(0, AW_J2K_SELECT_ALL_LEVELS);

		// The region runs from (8, 4) up to, but not including, (24, 12): 16 columns by 8 rows.
		// Its first sample is channel 0 of pattern row 4, column 8. All zeros clears the region
		// again.
		codec.AwJ2kSetInputJ2kRegionLevel(8, 4, 24, 12);
		AwOutputImageRawValue region = codec.AwJ2kGetOutputImageRaw(true);
		assertEquals(16, region.getNumCols());
		assertEquals(8, region.getNumRows());
		assertEquals(rgb[(4 * 64 + 8) * 3], region.getImage()[0]);
		codec.AwJ2kSetInputJ2kRegionLevel(0, 0, 0, 0);

		codec.AwJ2kSetInputJ2kSelectedChannel(2);
		assertEquals(1, codec.AwJ2kGetOutputImageRaw(true).getNumChannels());
		// The range is inclusive: channels 1 through 2 give two channels, and the second is
		// pattern channel 2 of pixel 0, rgb[2].
		codec.AwJ2kSetInputJ2kSelectedChannelRange(1, 2);
		AwOutputImageRawValue range = codec.AwJ2kGetOutputImageRaw(true);
		assertEquals(2, range.getNumChannels());
		assertEquals(rgb[2], range.getImage()[1]);
		codec.AwJ2kSetInputJ2kSelectedChannel(AW_J2K_SELECT_ALL_CHANNELS);

		// With one tile, one layer and one progression level, index 0 of each still gives the full
		// lossless image. Tile 1 is accepted when set and fails only at decode.
		codec.AwJ2kSetInputJ2kSelectedTile(0);
		codec.AwJ2kSetInputJ2kQualLevel(1);
		codec.AwJ2kSetInputJ2kProgLevel(0);
		assertArrayEquals(rgb, codec.AwJ2kGetOutputImageRaw(true).getImage());
		codec.AwJ2kSetInputJ2kSelectedTile(1);
		assertEquals("J2K_INTERFACE_INDEX_OUT_OF_BOUNDS", errorOf(() -> codec.AwJ2kGetOutputImageRaw(true)));
		codec.AwJ2kInputResetOptions();

		// A rate value makes the decode stop early: it gives the same number of samples with
		// different values, and reads fewer bytes.
		codec.AwJ2kSetInputJ2kRvalue(1f);
		byte[] rated = codec.AwJ2kGetOutputImageRaw(true).getImage();
		assertEquals(rgb.length, rated.length);
		assertFalse(Arrays.equals(rgb, rated));
		assertTrue(codec.AwJ2kGetInputBytesReadInfo().getOutputNumBytesRead() < j2k.length);

		codec.AwJ2kSetInputJ2kColorLevel(1, 2);
		codec.AwJ2kSetInputJ2kMCTResolutionLevel(0, 1);
		codec.AwJ2kSetInputJp2ColorProfileOption(AW_JP2_COLOR_SKIP_SRGB_CONVERSION);
		codec.AwJ2kSetInputDcmFrameIndex(0);

		// By default, half a stream fails with a short-data error; in resilient mode it decodes to
		// the full sample count.
		AwJ2k truncated = decoder(Arrays.copyOf(j2k, j2k.length / 2));
		assertEquals("AW_J2K_ERROR_SHORT_DATA_ERROR", errorOf(() -> truncated.AwJ2kGetOutputImageRaw(true)));
		truncated.AwJ2kSetInputJ2kErrorHandling(AW_J2K_ERROR_RESILIENT_MODE);
		assertEquals(rgb.length, truncated.AwJ2kGetOutputImageRaw(true).getImageLength());
	}

	@Test
	void failingCallsNameTheirCode() throws Exception {
		// Any call that needs input fails with INPUT_NOTSET until an input is set.
		AwJ2k codec = new AwJ2k();
		assertEquals("AW_J2K_ERROR_INPUT_NOTSET", errorOf(() -> codec.AwJ2kGetInputImageInfo()));
		assertEquals("AW_J2K_ERROR_INPUT_NOTSET", errorOf(() -> codec.AwJ2kGetOutputImage()));
		// A missing file fails at open. An empty name or an empty buffer is refused before any
		// read, and bytes of no known format are unsupported.
		assertEquals("AW_J2K_ERROR_FILE_OPEN", errorOf(() -> codec.AwJ2kSetInputImageFile(dir.resolve("missing.j2k").toString())));
		assertEquals("J2K_INTERFACE_BAD_INPUT_FILENAME", errorOf(() -> codec.AwJ2kSetInputImageFile("")));
		assertEquals("J2K_INTERFACE_BAD_INPUT_BUFFER", errorOf(() -> codec.AwJ2kSetInputImage(new byte[0], 0)));
		assertEquals("AW_J2K_ERROR_UNSUPPORTED_IMAGE_TYPE", errorOf(() -> codec.AwJ2kSetInputImage(new byte[] { 1, 2, 3 }, 3)));
		byte[] j2k = encode(pattern(8, 8, 1), 8, 8, 1, AW_J2K_FORMAT_J2K);
		// A declared type must agree with the bytes: J2K declared as JPEG is a mismatch, and a
		// type number the binding does not know gives its own error.
		assertEquals("AW_J2K_ERROR_INPUT_FORMAT_MISMATCH", errorOf(() -> codec.AwJ2kSetInputImageType(AW_J2K_FORMAT_JPG, j2k, j2k.length)));
		assertEquals("AW_J2K_ERROR_UNKNOWN_IMAGE_TYPE", errorOf(() -> codec.AwJ2kSetInputImageType(7, j2k, j2k.length)));
		// Failed calls leave the object usable, so the valid input set here takes effect.
		codec.AwJ2kSetInputImage(j2k, j2k.length);
		// The 8 x 8 gray image has one channel, one progression level and one tile, so index 1 is
		// out of bounds for each of them.
		assertEquals("J2K_INTERFACE_INDEX_OUT_OF_BOUNDS", errorOf(() -> codec.AwJ2kGetInputChannelBpp(1)));
		assertEquals("J2K_INTERFACE_INDEX_OUT_OF_BOUNDS", errorOf(() -> codec.AwJ2kGetProgByteCountInfo(1)));
		assertEquals("J2K_INTERFACE_INDEX_OUT_OF_BOUNDS", errorOf(() -> codec.AwJ2kGetInputSelectedTileGeomInfo(1)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetInputJ2kErrorHandling(5)));
		// A region whose end (2, 2) lies before its start (5, 5) is rejected.
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetInputJ2kRegionLevel(5, 5, 2, 2)));
		// Tile info is refused for a JPEG input as an unsupported type.
		AwJ2k jpeg = decoder(encode(pattern(8, 8, 1), 8, 8, 1, AW_J2K_FORMAT_JPG));
		assertEquals("AW_J2K_ERROR_UNSUPPORTED_IMAGE_TYPE", errorOf(() -> jpeg.AwJ2kGetInputTileInfo()));
	}
}
