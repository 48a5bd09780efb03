package com.belvaza.j2k.imageio;

import java.util.Locale;

import javax.imageio.ImageWriteParam;

/**
 * Defines the <code>ImageWriteParam</code> used by the <code>JPEGImageWriter</code>: compression types "JPEG"
 * and "JPEG-LOSSLESS", a quality of 0.75, in MODE_EXPLICIT from the start.
 */
public class JPEGImageWriteParam extends ImageWriteParam {

	/**
	 * JPEGImageWriter.getDefaultWriteParam passes a null locale.
	 */
	public JPEGImageWriteParam(Locale locale) {
		super(locale);
		canWriteCompressed = true;
		compressionTypes = new String[] { "JPEG", "JPEG-LOSSLESS" };
		compressionType = compressionTypes[0];
		compressionQuality = 0.75f;
		// The getters throw IllegalStateException unless the mode is MODE_EXPLICIT, so the writer
		// can read them right away.
		compressionMode = MODE_EXPLICIT;
	}

	/** Unsetting the compression, as setting MODE_EXPLICIT does, leaves the default type and quality. */
	@Override
	public void unsetCompression() {
		// The superclass sets the type to null and the quality to 1.0, so setParams would
		// otherwise get a null type.
		super.unsetCompression();
		compressionType = compressionTypes[0];
		compressionQuality = 0.75f;
	}
}
