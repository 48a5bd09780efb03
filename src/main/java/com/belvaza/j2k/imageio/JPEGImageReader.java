package com.belvaza.j2k.imageio;

import javax.imageio.spi.ImageReaderSpi;

/**
 * JPEG image reader backed by the AwJ2k codec.
 */
public class JPEGImageReader extends J2KImageReader {

    /**
     * All decoding is inherited from J2KImageReader; only the SPI differs.
     */
    public JPEGImageReader(ImageReaderSpi originatingProvider) {
        super(originatingProvider);
    }

}
