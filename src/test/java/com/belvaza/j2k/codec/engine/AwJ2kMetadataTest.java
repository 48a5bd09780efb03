/*
 * Encodes a patterned three-channel raw image to JP2 with colour-space, ICC, metadata, UUID-info,
 * region-of-interest and DICOM settings. It then decodes the result with the shared helpers of
 * AwJ2kDecodeTest and checks the pixels and each box read back. It also checks that bad
 * parameters, missing files and truncated or foreign masks fail with the error names that errorOf
 * reports. Each case that writes output starts from a new codec from rgbEncoder, so boxes and
 * options set in one case do not carry into another.
 */
package com.belvaza.j2k.codec.engine;

import static com.belvaza.j2k.codec.engine.AwJ2kDecodeTest.decoder;
import static com.belvaza.j2k.codec.engine.AwJ2kDecodeTest.encode;
import static com.belvaza.j2k.codec.engine.AwJ2kDecodeTest.errorOf;
import static com.belvaza.j2k.codec.engine.AwJ2kDecodeTest.pattern;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JP2 metadata written and read back through the codec binding; ROI and DICOM options. */
class AwJ2kMetadataTest implements AwJ2kParameters {

	@TempDir
	Path dir;

	/**
	 * Sixteen-byte identifier shared by the UUID metadata box and the UUID info box, so each can
	 * be compared with what the reader returns.
	 */
	static final byte[] UUID = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };

	/**
	 * Returns a new codec loaded with the same patterned raw input and JP2 output. The input has
	 * three channels of 8 bits, hence 24 bits per pixel, and callers add boxes or options before
	 * asking for the output image.
	 */
	static AwJ2k rgbEncoder() throws AwJ2kException {
		AwJ2k codec = new AwJ2k();
		codec.AwJ2kSetInputImageRaw(pattern(16, 8, 3), 8, 16, 3, 24, true);
		codec.AwJ2kSetOutputType(AW_J2K_FORMAT_JP2);
		return codec;
	}

	@Test
	void jp2BoxesColourspaceAndIccProfileAreWrittenAndReadBack() throws Exception {
		AwJ2k codec = rgbEncoder();
		codec.AwJ2kSetOutputEnumColorspace(AW_JP2_CS_sYCC);
		// The non-ASCII character checks that XML text survives a UTF-8 round trip as more than
		// one byte.
		codec.AwJ2kSetOutputJp2AddMetadataBox(AW_JP2_MDTYPE_XML, "<a>é</a>", 0, null, 0);
		codec.AwJ2kSetOutputJp2AddMetadataBox(AW_JP2_MDTYPE_UUID, new byte[] { 9, 8 }, 2, UUID, 16);
		codec.AwJ2kSetOutputJp2AddMetadataBox(AW_JP2_MDTYPE_JP2I, new byte[] { 7 }, 1, null, 0);
		codec.AwJ2kSetOutputJp2AddMetadataBox(AW_JP2_MDTYPE_URL, "http://localhost/a", 0, null, 0);
		codec.AwJ2kSetOutputJp2AddUUIDInfoBox(UUID, 16, "http://localhost/b", 1);
		// A second XML box is added after boxes of other types, yet the reader must still number
		// the XML boxes 0 and 1 in the order they were added.
		codec.AwJ2kSetOutputJp2AddMetadataBox(AW_JP2_MDTYPE_XML, "<b/>", 0, null, 0);
		byte[] jp2 = codec.AwJ2kGetOutputImage().getImage();
		// Adding boxes must not change the pixels: the image decodes back to exactly the pattern.
		assertArrayEquals(pattern(16, 8, 3), decoder(jp2).AwJ2kGetOutputImageRaw(true).getImage());

		AwJ2k reader = decoder(jp2);
		assertEquals(AW_JP2_CS_sYCC, reader.AwJ2kGetInputJp2EnumColorspace().getEnumColorspace());
		assertEquals(2, reader.AwJ2kGetInputJp2NumMetadataBoxes(AW_JP2_MDTYPE_XML).getNumMetadataBoxes());
		assertEquals("<b/>", new String(reader.AwJ2kGetInputJp2MetadataBox(AW_JP2_MDTYPE_XML, 1).getMetadata(), "UTF-8"));
		assertEquals("<a>é</a>", new String(reader.AwJ2kGetInputJp2MetadataBox(AW_JP2_MDTYPE_XML, 0).getMetadata(), "UTF-8"));
		AwInputMetadataBoxValue uuid = reader.AwJ2kGetInputJp2MetadataBox(AW_JP2_MDTYPE_UUID, 0);
		assertArrayEquals(UUID, uuid.getUuid());
		assertArrayEquals(new byte[] { 9, 8 }, uuid.getMetadata());
		assertArrayEquals(new byte[] { 7 }, reader.AwJ2kGetInputJp2MetadataBox(AW_JP2_MDTYPE_JP2I, 0).getMetadata());
		assertEquals("http://localhost/a", new String(reader.AwJ2kGetInputJp2MetadataBox(AW_JP2_MDTYPE_URL, 0).getMetadata(), "UTF-8"));
		AwInputUUIDInfoBoxValue info = reader.AwJ2kGetInputJp2UUIDInfoBox(0);
		assertEquals(1, info.getNumUUIDs());
		assertArrayEquals(UUID, info.getUUIDdata());
		assertEquals("http://localhost/b", new String(info.getUrl(), "UTF-8"));
		// No ICC profile was set, and only one UUID info box exists, so index 1 is past the end.
		assertEquals("AW_J2K_JP2_NO_ICCPROFILE", errorOf(() -> reader.AwJ2kGetInputJp2RestrictedICCProfile()));
		assertEquals("J2K_INTERFACE_INDEX_OUT_OF_BOUNDS", errorOf(() -> reader.AwJ2kGetInputJp2UUIDInfoBox(1)));

		// A 132-byte profile whose first four bytes, read big-endian, give its own length; byte 3
		// alone carries it because 132 fits in one byte.
		byte[] icc = new byte[132];
		icc[3] = (byte) icc.length;
		icc[40] = 'a';
		AwJ2k profiled = rgbEncoder();
		profiled.AwJ2kSetOutputJp2RestrictedICCProfile(icc, icc.length);
		AwJ2k profile = decoder(profiled.AwJ2kGetOutputImage().getImage());
		assertArrayEquals(icc, profile.AwJ2kGetInputJp2RestrictedICCProfile().getICCData());
		// With only an ICC profile set, neither an enumerated colour space nor any XML box is
		// found on reading.
		assertEquals("AW_J2K_JP2_NO_ENUM_COLORSPACE", errorOf(() -> profile.AwJ2kGetInputJp2EnumColorspace()));
		assertEquals(0, profile.AwJ2kGetInputJp2NumMetadataBoxes(AW_JP2_MDTYPE_XML).getNumMetadataBoxes());

		// codec has already produced its output but still checks new settings: colour space 19, a
		// UUID of 8 bytes where 16 was accepted above, and metadata type 6 are each refused.
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputEnumColorspace(19)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputJp2AddMetadataBox(AW_JP2_MDTYPE_UUID, new byte[1], 1, UUID, 8)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputJp2AddMetadataBox(6, new byte[1], 1, null, 0)));
	}

	@Test
	void roiAndDicomOptionsAreCheckedAndRecorded() throws Exception {
		AwJ2k codec = rgbEncoder();
		// The mask is a one-channel J2K codestream of the same pattern, reused by the in-memory,
		// typed and file-based setters.
		byte[] mask = encode(pattern(16, 8, 1), 16, 8, 1, AW_J2K_FORMAT_J2K);
		codec.AwJ2kSetOutputJ2kRoiFromImage(mask, mask.length);
		codec.AwJ2kSetOutputJ2kRoiFromImageType(mask, mask.length, AW_J2K_FORMAT_J2K);
		// 128 bytes match 8 by 16 samples at 8 bits each; the 10-byte buffer passed further down
		// fails this size check.
		codec.AwJ2kSetOutputJ2kRoiFromImageRaw(new byte[128], 8, 16, 8, true);
		Path file = Files.write(dir.resolve("mask.j2k"), mask);
		codec.AwJ2kSetOutputJ2kRoiFromFile(file.toString());
		codec.AwJ2kSetOutputJ2kRoiFromFileRaw(Files.write(dir.resolve("mask.raw"), new byte[128]).toString(), 8, 16, 8, true);
		codec.AwJ2kSetOutputJ2kRoiAddShape(AW_ROISHAPE_ELLIPSE, 2, 2, 4, 4);
		codec.AwJ2kSetOutputJ2kClearRoi();
		codec.AwJ2kSetOutputDcmStyle(AW_J2K_DICOM_LITTLE_ENDIAN_IMPLICIT_VR);
		codec.AwJ2kSetOutputDcmJpipUrl("http://localhost/jpip");
		// After all the ROI calls, the clear and the DICOM options, the output still decodes to
		// exactly the pattern.
		assertArrayEquals(pattern(16, 8, 3), decoder(codec.AwJ2kGetOutputImage().getImage()).AwJ2kGetOutputImageRaw(true).getImage());

		assertEquals("AW_J2K_ERROR_FILE_OPEN", errorOf(() -> codec.AwJ2kSetOutputJ2kRoiFromFile(dir.resolve("none.j2k").toString())));
		assertEquals("AW_J2K_ERROR_UNSUPPORTED_IMAGE_TYPE", errorOf(() -> codec.AwJ2kSetOutputJ2kRoiFromImage(new byte[] { 1, 2, 3 }, 3)));
		// Only the first 40 bytes of a valid mask are passed: these are recognised as J2K but cut
		// short, unlike the three bytes above, which match no type.
		assertEquals("AW_J2K_ERROR_SHORT_DATA_ERROR", errorOf(() -> codec.AwJ2kSetOutputJ2kRoiFromImage(java.util.Arrays.copyOf(mask, 40), 40)));
		assertEquals("AW_J2K_ERROR_IMAGE_MISMATCH_ERROR", errorOf(() -> codec.AwJ2kSetOutputJ2kRoiFromImageRaw(new byte[10], 8, 16, 8, true)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputJ2kRoiAddShape(2, 0, 0, 1, 1)));
		assertEquals("AW_J2K_ERROR_BAD_PARAMETER", errorOf(() -> codec.AwJ2kSetOutputDcmStyle(3)));
	}
}
