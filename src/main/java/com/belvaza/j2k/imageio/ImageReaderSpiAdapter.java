package com.belvaza.j2k.imageio;

import java.util.Locale;

import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.spi.ServiceRegistry;

/**
 * The class <code>ImageReaderSpiAdapter</code> is the base service provider for the J2K image readers. When it is
 * registered, it orders itself before the subordinate reader providers whose class names were given to the constructor.
 * 
 */
public abstract class ImageReaderSpiAdapter extends ImageReaderSpi {

	/**
	 * Set on the first registration so that a second onRegistration call returns without
	 * reordering again.
	 */
	private boolean registered = false;
	private final String[] subordinateReaders;

	/**
	 * Instantiates a new image reader spi adapter.
	 * 
	 * @param names
	 *            the names
	 * @param suffixes
	 *            the suffixes
	 * @param mimeTypes
	 *            the mime types
	 * @param readerClassName
	 *            the reader class name
	 * @param writerSpiNames
	 *            the writer spi names
	 * @param subordinateReaderSpiNames
	 *            the subordinate reader spi names
	 */
	public ImageReaderSpiAdapter(String[] names,
	                             String[] suffixes,
	                             String[] mimeTypes,
	                             String readerClassName,
	                             String[] writerSpiNames,
	                             String[] subordinateReaderSpiNames) {
		super("Example Imaging Co.", VersionStrBuilder.getAwJ2kVersion(), names, suffixes, mimeTypes, readerClassName, STANDARD_INPUT_TYPE, writerSpiNames, false, null, null, null, null, false, null, null, null, null);

		// Kept as given; onRegistration iterates it, so a null array would fail there.
		this.subordinateReaders = subordinateReaderSpiNames;
	}

	/** {@inheritDoc} */
	@Override
	public void onRegistration(ServiceRegistry registry, Class category) {
		if (registered) {
			return;
		}

		registered = true;
		// Each subordinate provider that is loaded and registered is ordered after this one; names
		// whose classes cannot be loaded are skipped, so a missing provider never blocks
		// registration.
		for (String subordinateReader : subordinateReaders) {
			Class<? extends Object> readerClass = null;
			try {
				readerClass = Class.forName(subordinateReader);
			} catch (Throwable t) { /* subordinate reader not available; skip it. */
			}

			if (readerClass != null) {
				Object subordinateSpi = registry.getServiceProviderByClass(readerClass);
				if (subordinateSpi != null) {
					// The first argument is the preferred provider, so this adapter is returned
					// ahead of the subordinate in registry lookups.
					registry.setOrdering(category, this, subordinateSpi);
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getDescription(Locale locale) {
		return ("Example Imaging Co. J2K Image Reader");
	}

}
