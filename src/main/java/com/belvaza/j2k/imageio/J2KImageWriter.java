/*
 * Turns an ImageWriteParam into settings on an AwJ2k codec: the wavelet transform, the compression
 * ratio or JPEG option, and the output format. getDefaultWriteParam supplies a J2KImageWriteParam,
 * and setParams casts its argument to that class, so any other parameter class fails with a
 * ClassCastException. setParams first branches on the compression mode and then on the compression
 * type to choose the transform and ratio. A second test then picks J2K or JPEG output.
 */
package com.belvaza.j2k.imageio;

import com.belvaza.j2k.codec.engine.AwJ2k;
import com.belvaza.j2k.codec.engine.AwJ2kException;
import com.belvaza.j2k.codec.engine.AwJ2kParameters;

import javax.imageio.ImageWriteParam;
import javax.imageio.spi.ImageWriterSpi;

public class J2KImageWriter  extends ImageWriterAdapter{

	public J2KImageWriter(ImageWriterSpi originatingProvider) {
		super(originatingProvider);
	}

	public ImageWriteParam getDefaultWriteParam() {
		return new J2KImageWriteParam();
	}

	/**
	 * The ratio is read before the mode is checked, so the cast must succeed even when the mode is
	 * later rejected.
	 */
	protected void setParams(AwJ2k codec, ImageWriteParam writerParams)
	throws AwJ2kException {

		// Set the Compression Ratio / Quality Level
		float compressionRatio =
			((J2KImageWriteParam)writerParams).getCompressionRatio();

		// Disabled mode throws before any codec setting is made, so the codec is left untouched.
		if ( writerParams.getCompressionMode() ==
			ImageWriteParam.MODE_DISABLED ) {
			throw new UnsupportedOperationException
			("J2KImageWriteParam's compression mode is " +
			"set to MODE_DISABLED.  Must be MODE_EXPLICIT, " +
			"MODE_COPY_FROM_METADATA, or MODE_DEFAULT.");
		} else if (writerParams.getCompressionMode() ==
			ImageWriteParam.MODE_COPY_FROM_METADATA) {
			// Copy-from-metadata takes its lossless choice from the parameter's own getLossless
			// flag, not from isCompressionLossless.
			if (((J2KImageWriteParam)writerParams).getLossless()) {
				codec.AwJ2kSetOutputJ2kXform(AwJ2kParameters.AW_J2K_WV_TYPE_R53, AwJ2kParameters.AW_J2K_WV_DEPTH_DEFAULT);
			} else {
				codec.AwJ2kSetOutputJ2kXform(AwJ2kParameters.AW_J2K_WV_TYPE_I97, AwJ2kParameters.AW_J2K_WV_DEPTH_DEFAULT);
			}
			// The ratio is applied whether the lossless or the lossy transform was chosen.
			codec.AwJ2kSetOutputJ2kRatio(compressionRatio);
			} else if (writerParams.getCompressionMode() == ImageWriteParam.MODE_DEFAULT ||
						writerParams.getCompressionType().equalsIgnoreCase("JPEG2000")) {
			// Default mode is treated as lossless: the reversible 5-3 wavelet here, the
			// irreversible 9-7 for explicit lossy.
			if (writerParams.getCompressionMode() ==
				ImageWriteParam.MODE_DEFAULT ||
				writerParams.isCompressionLossless()) {
				codec.AwJ2kSetOutputJ2kXform(AwJ2kParameters.AW_J2K_WV_TYPE_R53, AwJ2kParameters.AW_J2K_WV_DEPTH_DEFAULT);
				codec.AwJ2kSetOutputJ2kRatio(compressionRatio);
			} else {
				codec.AwJ2kSetOutputJ2kXform(AwJ2kParameters.AW_J2K_WV_TYPE_I97, AwJ2kParameters.AW_J2K_WV_DEPTH_DEFAULT);
				// Both branches pass the same ratio; only the wavelet type differs.
				codec.AwJ2kSetOutputJ2kRatio(compressionRatio);

						}
			} else if (writerParams.getCompressionType().equalsIgnoreCase("JPEG")) {
			// Reached only in explicit mode with a JPEG type; the float ratio is truncated toward
			// zero, so 12.7 is passed as 12.
			codec.AwJ2kSetOutputJpegOptions((int)(compressionRatio));
		} else {
			// Any other type in explicit mode ends here, after the codec has received no settings.
			throw new UnsupportedOperationException
			("cannot handle" + writerParams.getCompressionType());
		}

		// Set the output type
		if (writerParams.getCompressionMode() ==
			ImageWriteParam.MODE_DEFAULT ||
			writerParams.getCompressionMode() ==
			ImageWriteParam.MODE_COPY_FROM_METADATA ||
			writerParams.getCompressionType().equalsIgnoreCase("JPEG2000")) {
			// A J2K codestream for default, copy-from-metadata or a JPEG2000 type. Only the explicit
			// JPEG branch reaches JPEG, since every other type has already thrown.
			codec.AwJ2kSetOutputType(AwJ2kParameters.AW_J2K_FORMAT_J2K);
		} else {
			codec.AwJ2kSetOutputType(AwJ2kParameters.AW_J2K_FORMAT_JPG);
		}
	}
}
