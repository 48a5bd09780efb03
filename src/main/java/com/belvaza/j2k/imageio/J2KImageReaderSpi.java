package com.belvaza.j2k.imageio;

import java.io.IOException;
import java.util.Arrays;

import javax.imageio.IIOException;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Service provider for the JPEG 2000 image reader.
 */
public class J2KImageReaderSpi extends ImageReaderSpiAdapter {

    /** Writer SPI */
    private static final String[] writerSpiNames =
        {   "com.belvaza.j2k.imageio.J2KImageWriterSpi" };

    /** Formats supported by this reader */
    private static final String[] formatNames =
        { "jpeg 2000", "JPEG 2000", "jpeg2000", "JPEG2000" };

    /** File extensions handled for this image format */
    private static final String[] extensions =
        { "jp2", "j2k" };

    /** Mime types supported by this reader */
    private static final String[] mimeTypes =
        { "image/jp2", "image/jpeg2000" };

    /** Class name of reader implementation */
    private static final String readerClass =
        "com.belvaza.j2k.imageio.J2KImageReader";

    /** Subordinate reader SPIs supported by this reader */
    private static final String[] subordinateReaders = {
      "com.sun.media.imageioimpl.plugins.jpeg2000.J2KImageReaderCodecLibSpi",
      "com.sun.media.imageioimpl.plugins.jpeg2000.J2KImageReaderSpi",
    };

    /** JP2 signature box */
    private static final byte[] jp2Signature =
        { 0, 0, 0, 12, 'j', 'P', ' ', ' ', 13, 10, (byte) 0x87, 10 };

    /**
     * Writer provider names and subordinate reader class names are handed to the adapter.
     */
    public J2KImageReaderSpi(){
        super(formatNames, extensions, mimeTypes, readerClass,
              writerSpiNames, subordinateReaders);
    }

    /**
     * Test if the registered reader can decode the data: sniffs the start of a J2K codestream
     * (FF4F FF51) or the JP2 signature box.
     * @param source the stream to test.
     * @return true if the reader can decode the data; false otherwise.
     * @exception IOException if there is problem reading the stream
     */
    public boolean canDecodeInput(Object source) throws IOException {
        // Only ImageInputStream sources are examined. Files, URLs and other objects answer false.
        if (!(source instanceof ImageInputStream))
            return false;
        ImageInputStream stream = (ImageInputStream) source;
        byte[] start = new byte[jp2Signature.length];
        // mark and reset put the stream back at its start, so the reader that is chosen later
        // reads from the first byte.
        stream.mark();
        // The read may return fewer bytes than asked for, or -1 on an empty stream. The checks
        // below use this count, not the array length.
        int read = stream.read(start);
        stream.reset();
        // A raw codestream needs only its first 4 bytes. The 0xFF bytes are masked because Java
        // bytes are signed; 0x4F and 0x51 fit as positive byte values.
        boolean codestream = read >= 4 && (start[0] & 0xFF) == 0xFF && start[1] == 0x4F
            && (start[2] & 0xFF) == 0xFF && start[3] == 0x51;
        // A JP2 file must supply all 12 signature bytes.
        return codestream || (read == start.length && Arrays.equals(start, jp2Signature));
    }

    /**
     * Returns an instance of the J2KImageReader
     * @param extension a <code>Object</code>.
     * @return a <code>J2KImageReader</code>.
     */
    public ImageReader createReaderInstance(Object extension)
        throws IIOException {
        // The extension object is ignored.
        return new J2KImageReader(this);
    }

}
