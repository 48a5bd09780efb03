/*
 * Exercises the JPEG 2000 and JPEG Image I/O plug-in through the public ImageIO calls. It covers
 * provider lookup and order, decoding of codestreams, JP2 files and JDK-written JPEGs, header
 * facts, read and write params, and lossless and lossy writing. Images come from pattern, which
 * gives deterministic samples for any type, and are written to files in a per-test temporary
 * directory or to byte arrays. They are compared sample for sample with assertSamplesEqual, or by
 * meanError where loss is expected. The JDK's own JPEG reader and writer are reached by skipping
 * the first provider ImageIO returns, which the first test shows is this plug-in's.
 */
package com.belvaza.j2k.imageio;

import static org.junit.jupiter.api.Assertions.*;

import com.belvaza.j2k.codec.engine.AwJ2k;

import java.awt.Dimension;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.spi.IIORegistry;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Image I/O plug-in as users call it: ImageIO finds the providers through META-INF/services. */
class ImageIOPluginTest {

	@TempDir
	Path dir;

	/** A w x h image of the given type whose samples follow a pattern of x, y and band. */
	static BufferedImage pattern(int type, int w, int h) {
		BufferedImage image = new BufferedImage(w, h, type);
		WritableRaster raster = image.getRaster();
		// The factor max / 255 + 1 spreads values over the full depth. For 8 bits it is 2, so x=1,
		// y=1, band 0 gives (7+13)*2 = 40; for 16 bits it is 258, giving 20*258 = 5160, and the
		// modulo wraps at max + 1.
		int max = (1 << image.getColorModel().getComponentSize(0)) - 1;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				for (int b = 0; b < raster.getNumBands(); b++)
					raster.setSample(x, y, b, ((x * 7 + y * 13 + b * 50) * (max / 255 + 1)) % (max + 1));
		return image;
	}

	/**
	 * Compares size, band count and then each band's samples as ints, so images with different
	 * types or data buffers match when their values do.
	 */
	static void assertSamplesEqual(Raster expected, Raster actual) {
		assertEquals(expected.getWidth(), actual.getWidth());
		assertEquals(expected.getHeight(), actual.getHeight());
		assertEquals(expected.getNumBands(), actual.getNumBands());
		for (int b = 0; b < expected.getNumBands(); b++)
			assertArrayEquals(expected.getSamples(0, 0, expected.getWidth(), expected.getHeight(), b, (int[]) null),
					actual.getSamples(0, 0, actual.getWidth(), actual.getHeight(), b, (int[]) null), "band " + b);
	}

	/**
	 * Mean absolute difference over every sample of every band, where 0 means identical; actual
	 * must hold at least as many samples as expected.
	 */
	static double meanError(Raster expected, Raster actual) {
		double sum = 0;
		int[] e = expected.getPixels(0, 0, expected.getWidth(), expected.getHeight(), (int[]) null);
		int[] a = actual.getPixels(0, 0, actual.getWidth(), actual.getHeight(), (int[]) null);
		for (int i = 0; i < e.length; i++)
			sum += Math.abs(e[i] - a[i]);
		return sum / e.length;
	}

	/**
	 * Writes through ImageIO by format name and fails the test if no writer accepted the image,
	 * since ImageIO.write returns false in that case.
	 */
	File write(BufferedImage image, String format, String name) throws IOException {
		File file = dir.resolve(name).toFile();
		assertTrue(ImageIO.write(image, format, file));
		return file;
	}

	/**
	 * Uses the given writer and param directly, so tests can pick a particular provider or a
	 * non-default param. The stream is closed before the bytes are taken, so all written data is
	 * flushed.
	 */
	byte[] write(ImageWriter writer, IIOImage image, ImageWriteParam param) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
			writer.setOutput(out);
			writer.write(null, image, param);
		}
		return bytes.toByteArray();
	}

	/**
	 * Reads from a file named read.bin, so the reader is chosen by content alone and not by
	 * suffix; each call overwrites the previous file.
	 */
	BufferedImage read(byte[] data) throws IOException {
		Path file = Files.write(dir.resolve("read.bin"), data);
		return ImageIO.read(file.toFile());
	}

	/**
	 * Takes the first reader ImageIO offers for the file's content; the stream stays open as that
	 * reader's input.
	 */
	ImageReader reader(File file) throws IOException {
		ImageInputStream in = ImageIO.createImageInputStream(file);
		ImageReader reader = ImageIO.getImageReaders(in).next();
		reader.setInput(in);
		return reader;
	}

	@Test
	void providersAreFoundByNameSuffixAndMimeTypeBeforeTheJdksAndReportTheCodecVersion() throws Exception {
		// Lookup by format name, suffix and MIME type must each return this plug-in's classes
		// first.
		assertTrue(ImageIO.getImageReadersByFormatName("jpeg 2000").next() instanceof J2KImageReader);
		assertTrue(ImageIO.getImageReadersBySuffix("j2k").next() instanceof J2KImageReader);
		assertTrue(ImageIO.getImageReadersByMIMEType("image/jp2").next() instanceof J2KImageReader);
		assertTrue(ImageIO.getImageWritersBySuffix("jp2").next() instanceof J2KImageWriter);
		// the JDK's JPEG providers are registered too, and ordered after these
		assertTrue(ImageIO.getImageReadersByFormatName("jpeg").next() instanceof JPEGImageReader);
		assertTrue(ImageIO.getImageReadersByMIMEType("image/jpeg").next() instanceof JPEGImageReader);
		assertTrue(ImageIO.getImageWritersByFormatName("jpeg").next() instanceof JPEGImageWriter);
		assertTrue(ImageIO.getImageWritersBySuffix("jpg").next() instanceof JPEGImageWriter);

		ImageReaderSpi spi = IIORegistry.getDefaultInstance().getServiceProviderByClass(J2KImageReaderSpi.class);
		// The reader provider's version string is the codec library's version id in decimal, and
		// it must not be UNKNOWN.
		assertEquals(Integer.toString(new AwJ2k().AwJ2kGetLibraryVersion().getLibraryVersionId()), spi.getVersion());
		assertNotEquals("UNKNOWN", spi.getVersion());
	}

	@Test
	void readsGrayRgbAnd16BitCodestreamsAndJp2Files() throws Exception {
		// Byte gray, three-byte BGR and 16-bit gray cover one and three bands and both sample
		// depths; each must decode back exactly.
		for (int type : new int[] { BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_3BYTE_BGR, BufferedImage.TYPE_USHORT_GRAY }) {
			BufferedImage image = pattern(type, 40, 24);
			BufferedImage back = ImageIO.read(write(image, "jpeg2000", "image.j2k"));
			assertSamplesEqual(image.getRaster(), back.getRaster());
		}

		// a stream of unknown length
		BufferedImage gray = pattern(BufferedImage.TYPE_BYTE_GRAY, 12, 6);
		byte[] j2k = Files.readAllBytes(write(gray, "jpeg2000", "stream.j2k").toPath());
		// A plain InputStream gives ImageIO a stream whose length is not known in advance.
		assertSamplesEqual(gray.getRaster(), ImageIO.read(new java.io.ByteArrayInputStream(j2k)).getRaster());

		// a JP2 file, made through the codec
		BufferedImage image = pattern(BufferedImage.TYPE_3BYTE_BGR, 20, 10);
		AwJ2k codec = new AwJ2k();
		// TYPE_3BYTE_BGR stores each pixel's bytes as blue, green, red, so the codec receives them
		// in that order; 10 and 20 match the image's height and width.
		byte[] rgb = ((java.awt.image.DataBufferByte) pattern(BufferedImage.TYPE_3BYTE_BGR, 20, 10).getRaster().getDataBuffer()).getData();
		codec.AwJ2kSetInputImageRaw(rgb, 10, 20, 3, 24, true);
		codec.AwJ2kSetOutputType(74);
		byte[] jp2 = codec.AwJ2kGetOutputImage().getImage();
		assertEquals('j', jp2[4]);
		// Reading through read.bin shows the JP2 output is recognised by its content.
		BufferedImage back = read(jp2);
		// the raw bytes were blue first, so band 0 read back is the image's blue band
		assertArrayEquals(image.getRaster().getSamples(0, 0, 20, 10, 2, (int[]) null), back.getRaster().getSamples(0, 0, 20, 10, 0, (int[]) null));
	}

	@Test
	void tellsImageFactsWithoutDecodingAndRefusesOtherIndexes() throws Exception {
		// A 60 by 30 image, so its aspect ratio is 60/30 = 2.
		ImageReader reader = reader(write(pattern(BufferedImage.TYPE_3BYTE_BGR, 60, 30), "jpeg2000", "facts.j2k"));
		assertEquals(60, reader.getWidth(0));
		assertEquals(30, reader.getHeight(0));
		assertEquals(2f, reader.getAspectRatio(0));
		assertEquals(1, reader.getNumImages(true));
		assertTrue(reader.getImageTypes(0).hasNext());
		// The stream holds a single image, so index 1 is refused both for header facts and for
		// decoding.
		assertThrows(IndexOutOfBoundsException.class, () -> reader.getWidth(1));
		assertThrows(IndexOutOfBoundsException.class, () -> reader.read(1));
		// a new input on the same reader, without reset
		reader.setInput(ImageIO.createImageInputStream(write(pattern(BufferedImage.TYPE_BYTE_GRAY, 20, 10), "jpeg2000", "next.j2k")));
		assertEquals(20, reader.getWidth(0));
		// The new input is gray, so one band shows that nothing from the earlier RGB stream stayed
		// in the reader.
		assertEquals(1, reader.read(0).getRaster().getNumBands());
	}

	@Test
	void readParamScalesToTheRenderSizeAndSetsResolutionAndRate() throws Exception {
		BufferedImage image = pattern(BufferedImage.TYPE_BYTE_GRAY, 64, 32);
		File file = write(image, "jpeg2000", "param.j2k");

		ImageReader reader = reader(file);
		J2KImageReadParam param = (J2KImageReadParam) reader.getDefaultReadParam();
		// Half of 64 by 32 keeps the aspect ratio, so the image fills the render size exactly.
		param.setSourceRenderSize(new Dimension(32, 16));
		BufferedImage half = reader.read(0, param);
		assertEquals(32, half.getWidth());
		assertEquals(16, half.getHeight());
		// aspect kept: a square render size pads above and below
		param.setSourceRenderSize(new Dimension(16, 16));
		BufferedImage square = reader(file).read(0, param);
		assertEquals(16, square.getWidth());
		assertEquals(16, square.getHeight());
		param.setSourceRenderSize(new Dimension(16, 8));
		BufferedImage scaled = reader(file).read(0, param);
		// Fitting 64 by 32 into 16 by 16 scales it to 16 by 8, leaving (16 - 8) / 2 = 4 zero rows
		// above; rows 4 to 11 must equal the plain 16 by 8 render.
		assertArrayEquals(new int[16 * 4], square.getRaster().getSamples(0, 0, 16, 4, 0, (int[]) null));
		assertSamplesEqual(scaled.getRaster(), square.getRaster().createChild(0, 4, 16, 8, 0, 0, null));

		param = new J2KImageReadParam();
		// Resolution 4 gives half of 64 by 32 here. The next read on the same reader without a
		// param is full size again, so the setting does not stay on the reader.
		param.setResolution(4);
		ImageReader reused = reader(file);
		BufferedImage level = reused.read(0, param);
		assertEquals(32, level.getWidth());
		assertEquals(16, level.getHeight());
		assertEquals(64, reused.read(0).getWidth());

		param = new J2KImageReadParam();
		// A decoding rate of 0.5 keeps the full width but loses detail, so the mean error is above
		// 0, while a null param reads the raster exactly.
		param.setDecodingRate(0.5);
		Raster rated = reader(file).readRaster(0, param);
		assertEquals(64, rated.getWidth());
		assertTrue(meanError(image.getRaster(), rated) > 0);
		assertTrue(reader.canReadRaster());
		assertSamplesEqual(image.getRaster(), reader(file).readRaster(0, null));
	}

	@Test
	void readsJpegWrittenByTheJdk() throws Exception {
		BufferedImage image = pattern(BufferedImage.TYPE_3BYTE_BGR, 32, 16);
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
		// The first jpeg writer is this plug-in's, as the first test checks, so the second one is
		// the JDK's.
		writers.next();
		byte[] jpeg = write(writers.next(), new IIOImage(image, null, null), null);
		File file = Files.write(dir.resolve("jdk.jpg"), jpeg).toFile();
		ImageReader reader = reader(file);
		// Although the JDK wrote the file, the reader chosen by content is this plug-in's.
		assertTrue(reader instanceof JPEGImageReader);
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("jpeg");
		readers.next();
		ImageReader jdk = readers.next();
		jdk.setInput(ImageIO.createImageInputStream(file));
		// The two decoders must agree to within less than one level per sample on average.
		assertTrue(meanError(jdk.read(0).getRaster(), reader.read(0).getRaster()) < 1);
		try (ImageInputStream notJpeg = ImageIO.createImageInputStream(write(image, "jpeg2000", "not.j2k"))) {
			// A JPEG 2000 codestream must not be claimed by the JPEG provider.
			assertFalse(new JPEGImageReaderSpi().canDecodeInput(notJpeg));
		}
	}

	@Test
	void writesLosslessLossyCopyFromMetadataAndJpegThroughTheParam() throws Exception {
		BufferedImage image = pattern(BufferedImage.TYPE_3BYTE_BGR, 64, 64);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg2000").next();
		IIOImage iio = new IIOImage(image, null, null);

		// A null param writes losslessly, so every sample comes back.
		byte[] lossless = write(writer, iio, null);
		assertSamplesEqual(image.getRaster(), read(lossless).getRaster());

		J2KImageWriteParam param = (J2KImageWriteParam) writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setLossless(false);
		param.setCompressionRatio(20);
		byte[] lossy = write(writer, iio, param);
		// Ratio 20 must shrink the file below a quarter of the lossless size; the failure message
		// shows both sizes.
		assertTrue(lossy.length < lossless.length / 4, lossy.length + " of " + lossless.length);
		assertTrue(meanError(image.getRaster(), read(lossy).getRaster()) > 0);

		param = (J2KImageWriteParam) writer.getDefaultWriteParam();
		// A default param starts in copy-from-metadata mode, yet setLossless(false) still takes
		// effect there.
		assertEquals(ImageWriteParam.MODE_COPY_FROM_METADATA, param.getCompressionMode());
		param.setLossless(false);
		byte[] copied = write(writer, iio, param);
		assertTrue(meanError(image.getRaster(), read(copied).getRaster()) > 0);

		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		// The JPEG compression type makes this writer emit JPEG: the output starts with the FF D8
		// start-of-image marker and reads back at 64 pixels wide.
		param.setCompressionType("JPEG");
		param.setCompressionRatio(90);
		byte[] jpeg = write(writer, iio, param);
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals(64, read(jpeg).getWidth());

		// MODE_DISABLED is refused with UnsupportedOperationException; the copy to an effectively
		// final variable lets the lambda use it.
		param.setCompressionMode(ImageWriteParam.MODE_DISABLED);
		J2KImageWriteParam disabled = param;
		assertThrows(UnsupportedOperationException.class, () -> write(writer, iio, disabled));
	}

	@Test
	void writesShortRastersRasterOnlyImagesAndKeepsBandOrderAndAlpha() throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg2000").next();
		BufferedImage deep = pattern(BufferedImage.TYPE_USHORT_GRAY, 30, 20);
		// An IIOImage holding only a Raster, with no colour model, must still write its 16-bit
		// samples exactly.
		assertSamplesEqual(deep.getRaster(), read(write(writer, new IIOImage(deep.getRaster(), null, null), null)).getRaster());
		// This is 16-bit gray kept in an int data buffer; setRect copies deep's samples into it,
		// so the result must match deep.
		ComponentColorModel intModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), new int[] { 16 }, false, false, Transparency.OPAQUE, DataBuffer.TYPE_INT);
		BufferedImage deepInt = new BufferedImage(intModel, intModel.createCompatibleWritableRaster(30, 20), false, null);
		deepInt.getRaster().setRect(deep.getRaster());
		assertSamplesEqual(deep.getRaster(), read(write(writer, new IIOImage(deepInt, null, null), null)).getRaster());

		BufferedImage rgb = pattern(BufferedImage.TYPE_INT_RGB, 30, 20);
		BufferedImage rgbBack = ImageIO.read(write(rgb, "jpeg2000", "int.j2k"));
		// getRGB compares packed colours, which hides any difference in band order between the
		// written and read images.
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 30; x++)
				assertEquals(rgb.getRGB(x, y), rgbBack.getRGB(x, y));

		BufferedImage abgr = pattern(BufferedImage.TYPE_4BYTE_ABGR, 30, 20);
		BufferedImage back = read(write(writer, new IIOImage(abgr, null, null), null));
		// Four-byte ABGR keeps its alpha band: the result has alpha and every packed ARGB value
		// matches.
		assertTrue(back.getColorModel().hasAlpha());
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 30; x++)
				assertEquals(abgr.getRGB(x, y), back.getRGB(x, y));
	}

	@Test
	void jpegWriterQualitySetsTheSize() throws Exception {
		BufferedImage image = pattern(BufferedImage.TYPE_3BYTE_BGR, 64, 64);
		// The first jpeg writer is this plug-in's; its default param is already explicit, so
		// quality can be set without changing the mode.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		assertEquals(ImageWriteParam.MODE_EXPLICIT, param.getCompressionMode());
		param.setCompressionQuality(0.1f);
		byte[] low = write(writer, new IIOImage(image, null, null), param);
		param.setCompressionQuality(1f);
		byte[] high = write(writer, new IIOImage(image, null, null), param);
		// Quality 0.1 must give fewer bytes and a larger mean error than quality 1.
		assertTrue(low.length < high.length);
		BufferedImage back = read(high);
		assertTrue(meanError(image.getRaster(), back.getRaster()) < meanError(image.getRaster(), read(low).getRaster()));
	}

	@Test
	void losslessJpegGivesBackExactlyThePixelsWritten() throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg-lossless").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionType("JPEG-LOSSLESS");
		for (int type : new int[] { BufferedImage.TYPE_BYTE_GRAY, BufferedImage.TYPE_3BYTE_BGR, BufferedImage.TYPE_USHORT_GRAY }) {
			// Odd sizes of 33 by 17, with one and three bands at 8 and 16 bits, must be recognised
			// by this plug-in's JPEG reader and come back exactly.
			BufferedImage image = pattern(type, 33, 17);
			byte[] jpeg = write(writer, new IIOImage(image, null, null), param);
			assertTrue(ImageIO.getImageReaders(ImageIO.createImageInputStream(new java.io.ByteArrayInputStream(jpeg))).next() instanceof JPEGImageReader);
			assertSamplesEqual(image.getRaster(), read(jpeg).getRaster());
		}
		// a JPEG holds one or three channels: four are refused
		assertThrows(IIOException.class, () -> write(writer, new IIOImage(pattern(BufferedImage.TYPE_4BYTE_ABGR, 8, 8), null, null), param));
	}

	@Test
	void aStreamThatIsNoImageIsNotRead() throws Exception {
		// ImageIO.read returns null when no registered reader accepts the stream, even though the
		// file name ends in .j2k.
		Path file = Files.write(dir.resolve("text.j2k"), "no image here".getBytes("US-ASCII"));
		assertNull(ImageIO.read(file.toFile()));
	}
}
