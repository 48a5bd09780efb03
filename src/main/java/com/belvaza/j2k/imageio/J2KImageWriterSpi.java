package com.belvaza.j2k.imageio;

import javax.imageio.IIOException;
import javax.imageio.ImageWriter;

/**
 * Registers the JPEG 2000 writer under four spellings of the format name, so lookups by name match
 * regardless of case or spacing.
 */
public class J2KImageWriterSpi extends  ImageWriterSpiAdapter{
	/** Reader SPIs supported by this writer */
    private static final String[] readerSpiNames = {"com.belvaza.j2k.imageio.J2KImageReaderSpi"};

    /** Formats supported by this writer */
    private static final String[] formatNames = {"jpeg 2000", "JPEG 2000", "jpeg2000", "JPEG2000"};

    /** File extensions handled for this image format */
    private static final String[] extensions = {"jp2", "j2k"};

    /** Mime types supported by this writer */
    private static final String[] mimeTypes = {"image/jp2", "image/jpeg2000"};

    /** Class name of writer implementation */
    private static final String writerClass =
        "com.belvaza.j2k.imageio.J2KImageWriter";

    /** Subordinate writer SPIs supported by this writer */
    private static final String[] subordinateWriters = {
      "com.sun.media.imageioimpl.plugins.jpeg2000.J2KImageWriterCodecLibSpi",
      "com.sun.media.imageioimpl.plugins.jpeg2000.J2KImageWriterSpi",
    };

	public J2KImageWriterSpi(){
		// Pairs this writer with J2KImageReaderSpi and lists two other JPEG 2000 writer SPIs as
		// subordinates.
		super(formatNames, extensions, mimeTypes, writerClass,
				 readerSpiNames, subordinateWriters);
	}
	
	public ImageWriter createWriterInstance(Object extension) throws IIOException{
		// The extension argument is ignored; every call returns a new writer bound to this SPI.
		return new J2KImageWriter(this);
	}


}
