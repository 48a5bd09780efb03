package com.belvaza.j2k.imageio;

import java.io.IOException;

import javax.imageio.IIOException;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Service provider for the JPEG image reader.
 */
public class JPEGImageReaderSpi extends ImageReaderSpiAdapter {

    /** Writer SPI */
    private static final String[] writerSpiNames =
        {   "com.belvaza.j2k.imageio.JPEGImageWriterSpi" };

    /** Formats supported by this reader */
    private static final String[] formatNames =
		{"jpeg", "JPEG", "jpg", "JPG", "jpeg-lossless", "JPEG-LOSSLESS" };

    /** File extensions handled for this image format */
    private static final String[] extensions =
        { "jpg", "jpeg" };

    /** Mime types supported by this reader */
    private static final String[] mimeTypes =
        { "image/jpeg", "image/jpg" };

    /** Class name of reader implementation */
    private static final String readerClass =
        "com.belvaza.j2k.imageio.JPEGImageReader";

    /** Subordinate reader SPIs supported by this reader */
    private static final String[] subordinateReaders = {
      "com.sun.media.imageioimpl.plugins.jpeg.CLibJPEGImageReaderSpi",
      "com.sun.imageio.plugins.jpeg.JPEGImageReaderSpi",
    };

    /**
     * Links this reader to JPEGImageWriterSpi and accepts lossless JPEG format names as well as
     * baseline ones.
     */
    public JPEGImageReaderSpi(){
		super(formatNames, extensions, mimeTypes, readerClass,
              writerSpiNames, subordinateReaders);
	}

    /**
     * Test if the registered reader can decode the data.
     * Not an extensive test; sniffs known beginning of file
     * markers.
     * @param source the stream to test.
     * @return true if the reader can decode the data; false otherwise.
     * @exception IOException if there is problem reading the stream
     */
    public boolean canDecodeInput(Object source) throws IOException {
        // Sources other than ImageInputStream are rejected without reading anything.
        if (!(source instanceof ImageInputStream))
            return false;
        ImageInputStream stream = (ImageInputStream) source;
        // mark/reset leaves the stream at its starting position for the next provider that probes
        // it.
        stream.mark();
        // On a stream shorter than two bytes, read returns -1 and the OR gives a negative value,
        // so the check below fails instead of throwing.
        int marker = (stream.read() << 8) | stream.read();
        stream.reset();
        // JPEG start-of-image marker
        return (marker == 0xFFD8);
    }

    /**
     * Returns an instance of the JPEGImageReader
     * @param extension a <code>Object</code>.
     * @return a <code>JPEGImageReader</code>.
     */
    public ImageReader createReaderInstance(Object extension)
        throws IIOException {
        // Each call gets a new reader; the extension argument is unused.
        return new JPEGImageReader(this);
    }

}
