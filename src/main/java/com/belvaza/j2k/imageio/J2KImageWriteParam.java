package com.belvaza.j2k.imageio;

import javax.imageio.ImageWriteParam;

/**
 * Defines the <code>ImageWriteParam</code> used by the <code>J2KImageWriter</code>. The compression types are
 * "JPEG2000" (the default) and "JPEG". By default no compression ratio is targeted and the image is written
 * lossless.
 */
public class J2KImageWriteParam extends ImageWriteParam {

	/** Target compression ratio; 1 or less targets no rate. */
	private float compressionRatio = 0;

	/** Whether the image is compressed lossless. */
	private boolean lossless = true;

	/**
	 * canWriteCompressed must be true, otherwise the ImageWriteParam compression setters throw
	 * UnsupportedOperationException.
	 */
	public J2KImageWriteParam() {
		canWriteCompressed = true;
		compressionTypes = new String[] { "JPEG2000", "JPEG" };
		// The explicit mode starts with JPEG2000 selected.
		compressionType = compressionTypes[0];
	}

	public float getCompressionRatio() {
		return compressionRatio;
	}

	public void setCompressionRatio(float compressionRatio) {
		this.compressionRatio = compressionRatio;
	}

	public boolean getLossless() {
		return lossless;
	}

	/**
	 * Read by isCompressionLossless, and directly by J2KImageWriter in MODE_COPY_FROM_METADATA.
	 */
	public void setLossless(boolean lossless) {
		this.lossless = lossless;
	}

	/** Unsetting the compression leaves the default type. */
	@Override
	public void unsetCompression() {
		super.unsetCompression();
		// ImageWriteParam.unsetCompression sets the type to null, so JPEG2000 is restored here to
		// keep getCompressionType from returning null.
		compressionType = compressionTypes[0];
	}

	/** In MODE_EXPLICIT the JPEG2000 type is lossless as the lossless flag says. */
	@Override
	public boolean isCompressionLossless() {
		// ImageWriteParam checks the mode and the type, then answers true.
		return super.isCompressionLossless() && lossless;
	}
}
