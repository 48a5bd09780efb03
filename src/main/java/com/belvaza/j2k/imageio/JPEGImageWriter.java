/*
 * Configures an AwJ2k codec for JPEG output from an ImageWriteParam. The output format is always
 * set to JPG first. A JPEG-LOSSLESS compression type, matched case-insensitively, sends -1 as the
 * JPEG option, and any other type sends a quality derived from the compression quality.
 */
package com.belvaza.j2k.imageio;

import com.belvaza.j2k.codec.engine.AwJ2k;
import com.belvaza.j2k.codec.engine.AwJ2kException;
import com.belvaza.j2k.codec.engine.AwJ2kParameters;

import javax.imageio.ImageWriteParam;
import javax.imageio.spi.ImageWriterSpi;

/**
 * The JPEG wrapper for the AwJ2k compression engine<P>
 */
public class JPEGImageWriter extends ImageWriterAdapter{

    public JPEGImageWriter(ImageWriterSpi originator) {
	   super(originator);
    }

    public ImageWriteParam getDefaultWriteParam() {
	   return new JPEGImageWriteParam(null);
    }
    protected void setParams(AwJ2k codec, ImageWriteParam writeParams) throws AwJ2kException {

	// JPEG output
	codec.AwJ2kSetOutputType(AwJ2kParameters.AW_J2K_FORMAT_JPG);
	if (writeParams.getCompressionType().equalsIgnoreCase("JPEG-LOSSLESS")) {
	    codec.AwJ2kSetOutputJpegOptions(-1);
	} else {
	    // maps the 0..1 compression quality onto 1..100
	    int quality = (int)(1 + (99 * writeParams.getCompressionQuality() ));
	    // A quality of 0.5 gives (int)(1 + 49.5) = 50, 1.0 gives 100, and 0.0 gives 1.
	    codec.AwJ2kSetOutputJpegOptions(quality);
	}

    }
}
