package com.belvaza.j2k.imageio;

import javax.imageio.IIOException;
import javax.imageio.ImageWriter;

/**
 * Service provider for the JPEG image writer.
 */
public class JPEGImageWriterSpi extends ImageWriterSpiAdapter {

	/** Reader SPIs supported by this writer */
    private static final String[] readerSpiNames = {"com.belvaza.j2k.imageio.JPEGImageReaderSpi"};
    

    /** Formats supported by this writer */
    private static final String[] formatNames = {"JPEG", "jpeg", "JPG", "jpg", "jpeg-lossless", "JPEG-LOSSLESS"};

    /** File extensions handled for this image format */
    private static final String[] extensions = {"jpg", "jpeg"};

    /** Mime types supported by this writer */
    private static final String[] mimeTypes = { "image/jpg", "image/jpeg" };

    /** Class name of writer implementation */
    private static final String writerClass =
        "com.belvaza.j2k.imageio.JPEGImageWriter";

    /** Subordinate writer SPIs supported by this writer */
    private static final String[] subordinateWriters = {
      "com.sun.media.imageioimpl.plugins.jpeg.CLibJPEGImageWriterSpi",
      "com.sun.imageio.plugins.jpeg.JPEGImageWriterSpi",
    };


    /**
     * The format list includes the lossless names, which setParams checks through the compression
     * type.
     */
    public JPEGImageWriterSpi(){
	super(formatNames, extensions, mimeTypes, writerClass,
	      readerSpiNames, subordinateWriters);
    }


    /**
     * Returns an instance of the JPEGImageWriter
     */
    public ImageWriter createWriterInstance(Object extension) throws IIOException {
        // Returns a new writer for every call, tied to this provider; the extension object is not
        // used.
        return new JPEGImageWriter(this);
    }


}
