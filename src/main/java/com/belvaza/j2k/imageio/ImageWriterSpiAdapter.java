package com.belvaza.j2k.imageio;

import java.awt.image.DataBuffer;
import java.awt.image.SampleModel;
import java.util.Locale;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.spi.ServiceRegistry;

/**
 * The class <code>ImageWriterSpiAdapter</code> is the base service provider for the J2K image writers. When it is
 * registered, it orders itself before the subordinate writer providers whose class names were given to the constructor.
 * 
 */
public abstract class ImageWriterSpiAdapter extends ImageWriterSpi {

	/**
	 * Guards onRegistration so that the ordering is only applied once per instance.
	 */
	private boolean registered = false;
	private final String[] subordinateWriters;

	/**
	 * Instantiates a new image writer spi adapter.
	 * 
	 * @param names
	 *            the names
	 * @param suffixes
	 *            the suffixes
	 * @param mimetypes
	 *            the mimetypes
	 * @param writerClassName
	 *            the writer class name
	 * @param readerSpiNames
	 *            the reader spi names
	 * @param subordinateWriterSpiNames
	 *            the subordinate writer spi names
	 */
	public ImageWriterSpiAdapter( String[] names,
	                              String[] suffixes,
	                              String[] mimetypes,
	                              String writerClassName,
	                              String[] readerSpiNames,
	                              String[] subordinateWriterSpiNames ) {
		super("Example Imaging Co.", //$NON-NLS-1$
		      VersionStrBuilder.getAwJ2kVersion(),
		      names,
		      suffixes,
		      mimetypes,
		      writerClassName,
		      STANDARD_OUTPUT_TYPE,
		      readerSpiNames,
		      false,
		      null,
		      null,
		      null,
		      null,
		      false,
		      null,
		      null,
		      null,
		      null);

		this.subordinateWriters = subordinateWriterSpiNames;
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription( Locale locale ) {
		return ("Example Imaging Co. J2K Image Writer"); //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	@Override
	public void onRegistration( ServiceRegistry registry, Class category ) {
		if (registered) {
			return;
		}

		registered = true;
		// A subordinate name whose class cannot be loaded, or that is not registered, is skipped;
		// each found one is ordered after this provider in the given category.
		for (String subordinateWriter : subordinateWriters) {
			Class<?> writerClass = null;
			try {
				writerClass = Class.forName(subordinateWriter);
			} catch (Throwable t) { /* subordinate writer not available; skip it. */
			}

			if (writerClass != null) {
				Object subordinateSpi = registry.getServiceProviderByClass(writerClass);
				if (subordinateSpi != null) {
					// This provider becomes the preferred one over the subordinate writer.
					registry.setOrdering(category, this, subordinateSpi);
				}
			}
		}
	}

	/**
	 * Returns true if the given image type can be encoded. A combined checking of the number of bands and the data type of the
	 * sample model is performed.<br>
	 * The JPEG-2000 standard allows up to 2^14 =16384 components.
	 * 
	 * @param type
	 *            The image type to encode.
	 * 
	 * @return A boolean specifying whether or not we can encode the image.
	 */
	@Override
	public boolean canEncodeImage( ImageTypeSpecifier type ) {
		/* make sure the # of bands are ok. */
		SampleModel sm = type.getSampleModel();
		if (sm.getNumBands() > 16384) {
			return (false);
		}

		/* data type must also be supported. */
		return (sm.getDataType() >= DataBuffer.TYPE_BYTE && sm.getDataType() <= DataBuffer.TYPE_INT);
	}
}
