package com.belvaza.j2k.imageio;

import com.belvaza.j2k.codec.engine.AwJ2k;
import com.belvaza.j2k.codec.engine.AwJ2kException;
import com.belvaza.j2k.codec.engine.AwOutputImageValue;

import java.awt.image.BandedSampleModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.IOException;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageOutputStream;

/**
 * Base JPEG 2000 image writer that encodes images through the <code>AwJ2k</code> codec. Subclasses supply the default write
 * parameters and apply them to the codec.
 */
public abstract class ImageWriterAdapter extends ImageWriter {

	/** The J2K codec object */
	private AwJ2k j2kobject;

	/** Message displayed if the write operation is aborted. */
	public static String WRITE_ABORTED = "Write aborted."; //$NON-NLS-1$

	/**
	 * ImageOutputStream passed to <code>setOutput</code> by the user, stored for use in further
	 * <code>write</code> operations.
	 */
	private ImageOutputStream stream = null;

	/**
	 * Public wrapper for the protected <code>processImageProgress</code> method of the super class.
	 * 
	 * @param percentageDone
	 *            the image writing progress as a percentage
	 */
	public void processImageProgressWrapper(float percentageDone) {
		super.processImageProgress(percentageDone);
	}

	/**
	 * Defines a constructor for the <code>ImageWriter</code>.
	 * 
	 * @param originatingProvider
	 *            the <code>ImageWriterSpi</code> that is constructing this object, or <code>null</code>.
	 */
	public ImageWriterAdapter(ImageWriterSpi originatingProvider) {
		super(originatingProvider);
	}

	/**
	 * Sets the destination to the given {@code ImageOutputStream}. If {@code output} is {@code null}, any currently set output will be removed. The
	 * output must implement the {@code ImageOutputStream} interface, or else an {@code IllegalArgumentException} will be thrown.
	 * 
	 * <p>
	 * This method is overridden to also clear any stream used in a previous write operation.
	 * </p>
	 * 
	 * @param output
	 *            The {@code ImageOutputStream} to use for future writing.
	 */
	@Override
	public void setOutput(Object output) {
		super.setOutput(output);

		// Set the stream if it is defined.
		if (output != null) {
			if (!(output instanceof ImageOutputStream))
				throw new IllegalArgumentException("J2KImageWriter0"); //$NON-NLS-1$
			// Kept separately from the superclass output so that write can use it without a cast.
			stream = (ImageOutputStream) output;
		}

		// else we clear the stream in case there was one from a previous write.
		else {
			// Clearing it makes a later write fail with IllegalStateException instead of reusing
			// an old stream.
			stream = null;
		}
	}

	/**
	 * Returns the default write parameters supplied by the subclass.
	 */
	@Override
	public abstract ImageWriteParam getDefaultWriteParam();

	/**
	 * There is no default metadata to be returned.
	 * 
	 * @param param
	 *            an <code>ImageWriteParam</code> that will be used to encode the image, or <code>null</code>.
	 * 
	 * @return null
	 */
	@Override
	public IIOMetadata getDefaultStreamMetadata(ImageWriteParam param) {
		return null;
	}

	/**
	 * There is no metadata by default.
	 * 
	 * @param imageType
	 *            an <code>ImageTypeSpecifier</code> indicating the format of the image to be written later, or <code>null</code>.
	 * @param param
	 *            an <code>ImageWriteParam</code> that will be used to encode the image, or <code>null</code>.
	 * 
	 * @return null
	 */
	@Override
	public IIOMetadata getDefaultImageMetadata(ImageTypeSpecifier imageType, ImageWriteParam param) {
		return null;
	}

	/**
	 * Since there is no default metadata, there is no metadata to convert.
	 * 
	 * @param inData
	 *            an <code>IIOMetadata</code> object representing stream metadata, used to initialize the state of the returned object.
	 * @param param
	 *            an <code>ImageWriteParam</code> that will be used to encode the image, or <code>null</code>.
	 * 
	 * @return null
	 */
	@Override
	public IIOMetadata convertStreamMetadata(IIOMetadata inData, ImageWriteParam param) {
		return null;
	}

	/**
	 * Since there is no default metadata, there is no metadata to convert.
	 * 
	 * @param inData
	 *            an <code>IIOMetadata</code> object representing image metadata, used to initialize the state of the returned object.
	 * @param imageType
	 *            an <code>ImageTypeSpecifier</code> indicating the type of the image to be written, or <code>null</code>.
	 * @param param
	 *            an <code>ImageWriteParam</code> that will be used to encode the image, or <code>null</code>.
	 * @return null
	 * @throws IllegalArgumentException
	 *             if <code>inData</code> is <code>null</code> or <code>imageType</code> is <code>null</code>.
	 */
	@Override
	public IIOMetadata convertImageMetadata(IIOMetadata inData, ImageTypeSpecifier imageType, ImageWriteParam param) {
		// Validate the input parameters.
		if (inData == null)
			throw new IllegalArgumentException("inData == null!"); //$NON-NLS-1$
		if (imageType == null)
			throw new IllegalArgumentException("imageType == null!"); //$NON-NLS-1$

		// Since there is no default metadata and no rules for the conversion
		// we return a null object.
		return null;
	}

	/**
	 * Rasters can be written directly.
	 * 
	 * @return true
	 */
	@Override
	public boolean canWriteRasters() {
		return true;
	}

	/**
	 * Encodes the whole raster in one pass and writes the codec output to the stream set by
	 * setOutput. Codec errors are thrown as <code>IIOException</code>, and listeners then see no
	 * completion.
	 */
	@Override
	public void write(IIOMetadata streamMetadata, IIOImage inData, ImageWriteParam param) throws IOException {
		boolean isPlanar;
		// Validate stream is defined.
		if (stream == null) {
			throw new IllegalStateException("J2KImageWriter7"); //$NON-NLS-1$
		}

		// validate image is defined.
		if (inData == null) {
			throw new IllegalArgumentException("J2KImageWriter8"); //$NON-NLS-1$
		}

		// Create the jp2k object
		try {
			this.j2kobject = new AwJ2k();
		} catch (AwJ2kException ajEx) {
			throw new IIOException(ajEx.getMessage(), ajEx);
		}

		// Clear any previous requests to abort writing
		clearAbortRequest();

		// Notify listeners of start of image write
		processImageStarted(0);

		Raster raster = null;
		RenderedImage img = null;
		SampleModel sm = null;
		if (inData.hasRaster()) {
			raster = inData.getRaster();
			sm = raster.getSampleModel();
		}
		else {
			img = inData.getRenderedImage();
			sm = img.getSampleModel();
			// getData copies the image into a single raster, so later reads see one buffer
			// regardless of tiling.
			raster = img.getData();
		}

		// Check SampleModel type restrictions
		checkSampleModel(sm);

		// Pixel-interleaved samples are copied in band order: a BGR or ABGR buffer stores them
		// in another order. Int samples that fit in 8 bits (the packed TYPE_INT_* images) are
		// copied the same way into bytes, and those that fit in 16 bits into unsigned shorts. An
		// image's color model gives their width (an int sample model may give 32 bits); a raster
		// alone gives its sample model's.
		boolean intInBytes = sm.getDataType() == DataBuffer.TYPE_INT;
		boolean intInShorts = intInBytes;
		for (int size : img != null && img.getColorModel() != null ? img.getColorModel().getComponentSize() : sm.getSampleSize()) {
			intInBytes &= size <= 8;
			intInShorts &= size <= 16;
		}
		if (sm instanceof PixelInterleavedSampleModel || intInShorts) {
			int orderedType = intInBytes ? DataBuffer.TYPE_BYTE : intInShorts ? DataBuffer.TYPE_USHORT : sm.getDataType();
			int[] bandOffsets = new int[raster.getNumBands()];
			for (int band = 0; band < bandOffsets.length; band++)
				bandOffsets[band] = band;
			WritableRaster ordered = Raster.createWritableRaster(new PixelInterleavedSampleModel(orderedType, raster.getWidth(), raster.getHeight(), bandOffsets.length, bandOffsets.length * raster.getWidth(), bandOffsets), null);
			ordered.setRect(-raster.getMinX(), -raster.getMinY(), raster);
			raster = ordered;
		}

		if (param == null) {
			param = getDefaultWriteParam();
		}

		try {
			// Determine if the image is a planar color image.
			SampleModel imageSample = raster.getSampleModel();
			// Interleaved component models count as planar here only when they are not banded;
			// banded data is concatenated bank by bank below instead.
			isPlanar = imageSample instanceof ComponentSampleModel && !(imageSample instanceof BandedSampleModel);
			int dataType = imageSample.getDataType();
			// Sum of the component sizes of the first three bands of the color model, if available.
			int bitsPerPixel = 0;
			// Sums at most three component sizes, for example 8+8+8 = 24 for an RGB byte image.
			// The bands are read from the rendered image, so a raster-only input adds nothing and
			// leaves this at 0.
			for (int bandNum = 0; bandNum < 3; bandNum++) {
				try {
					bitsPerPixel += inData.getRenderedImage().getColorModel().getComponentSize(bandNum); // returns int
				} catch (IndexOutOfBoundsException e1) {
				} catch (NullPointerException npe) {
				}
			}

			if (dataType == DataBuffer.TYPE_BYTE) {
				// Images can have their data stored in separate banks,
				// so we might need to consolidate these arrays
				// before processing the image.
				byte[][] bankData = ((DataBufferByte) raster.getDataBuffer()).getBankData();
				byte[] bufferData;
				// Several banks are appended in bank order into one array, for example banks of
				// 100 and 100 elements give 200 elements with the second bank starting at index
				// 100.
				if (bankData.length > 1) {
					int totalElements = 0;
					for (int bankNum = 0; bankNum < bankData.length; bankNum++)
						totalElements += bankData[bankNum].length;

					bufferData = new byte[totalElements];
					int currentIndex = 0;
					for (int bankNum = 0; bankNum < bankData.length; bankNum++) {
						System.arraycopy(bankData[bankNum], 0, bufferData, currentIndex, bankData[bankNum].length);
						currentIndex += bankData[bankNum].length;
					}
				}
				else {
					bufferData = bankData[0];
				}

				//Test to make sure there is enough data
				if (bufferData.length < (raster.getHeight() * raster.getWidth() * raster.getNumBands())) {
					throw new RuntimeException("Not enough data provided for an image of this size.  Height=" + raster.getHeight() + " Width=" + raster.getWidth() + " Channels=" + raster.getNumBands() + " bpp=" + bitsPerPixel + " size of provided buffer=" + bufferData.length); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				}

				this.j2kobject.AwJ2kSetInputImageRaw(bufferData, raster.getHeight(), raster.getWidth(), raster.getNumBands(), bitsPerPixel, isPlanar);
			}
			else {
				DataBuffer buffer = raster.getDataBuffer();

				short[][] bankData;
				if (buffer instanceof DataBufferUShort) {
					bankData = ((DataBufferUShort) buffer).getBankData();
				}
				else if (buffer instanceof DataBufferShort) {
					bankData = ((DataBufferShort) buffer).getBankData();
				}
				else {
					// An int buffer with samples wider than 16 bits is neither short type, so it
					// gives an empty bank array, and indexing bank 0 below fails.
					bankData = new short[0][0];
				}

				short[] bufferData;
				if (bankData.length > 1) {
					int totalElements = 0;
					for (int bankNum = 0; bankNum < bankData.length; bankNum++)
						totalElements += bankData[bankNum].length;

					bufferData = new short[totalElements];
					int currentIndex = 0;
					for (int bankNum = 0; bankNum < bankData.length; bankNum++) {
						System.arraycopy(bankData[bankNum], 0, bufferData, currentIndex, bankData[bankNum].length);
						currentIndex += bankData[bankNum].length;
					}
				}
				else {
					bufferData = bankData[0];
				}

				//Test to make sure there is enough data
				if (bufferData.length < (raster.getHeight() * raster.getWidth() * raster.getNumBands())) {
					throw new RuntimeException("Not enough data provided for an image of this size.  Height=" + raster.getHeight() + " Width=" + raster.getWidth() + " Channels=" + raster.getNumBands() + " bpp=" + bitsPerPixel + " size of provided buffer=" + bufferData.length); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				}

				this.j2kobject.AwJ2kSetInputImageRaw(bufferData, raster.getHeight(), raster.getWidth(), raster.getNumBands(), bitsPerPixel, isPlanar);
			}

			// Parameters are applied after the input image is set and before the output is
			// requested.
			this.setParams(this.j2kobject, param);

			AwOutputImageValue imageObj = this.j2kobject.AwJ2kGetOutputImage();

			this.stream.write(imageObj.getImage());
		} catch (AwJ2kException ajEx) {
			throw new IIOException(ajEx.getMessage(), ajEx);
		} finally {
			// The codec object is destroyed on every path; the image is written or its error
			// thrown already, and a failed destroy changes neither.
			try {
				j2kobject.AwJ2kDestroy();
			} catch (AwJ2kException ajEx) {
			}
		}

		processImageComplete();

	}

	/**
	 * Sets various parameters on the <code>AwJ2k</code> object as specified by the compression parameters.
	 * 
	 * @param object
	 *            the codec object to configure
	 * @param param
	 *            compression parameters
	 * @throws AwJ2kException
	 *             if there was an error setting the parameters
	 */
	protected abstract void setParams(AwJ2k object, ImageWriteParam param) throws AwJ2kException;

	/**
	 * Aborts the current write operation.
	 */
	@Override
	public synchronized void abort() {
		super.abort(); // Just call the super's abort method.
	}

	/**
	 * Resets the writer and clears the output stream.
	 */
	@Override
	public void reset() {
		super.reset();
		// reset also drops the stream, so setOutput must be called again before the next write.
		this.stream = null;
	}

	/**
	 * Wrapper for the protected super method.
	 * 
	 * @return the value of the protected method <code>abortRequested()</code>.
	 */
	public boolean getAbortRequest() {
		return abortRequested();
	}

	/**
	 * Checks to see if the jp2k encoder can handle the given sample model correctly. If not, an <code>IllegalArgumentException</code> will be
	 * thrown. This will check the following criteria:
	 * <ul>
	 * <li>Data type is byte, ushort, short, or int.</li>
	 * <li>The number of bands does not exceed 16384.</li>
	 * </ul>
	 * 
	 * @param sm
	 *            the sample model to check
	 * @throws IllegalArgumentException
	 *             If the parameters don't meet the above conditions.
	 */

	private void checkSampleModel(SampleModel sm) {
		int dt = sm.getDataType();

		// we have to ensure no requests were made for unsavable images.
		if (dt < DataBuffer.TYPE_BYTE || dt > DataBuffer.TYPE_INT) {
			throw new IllegalArgumentException("J2KImageWriter5"); //$NON-NLS-1$
		}

		// Same 16384-band limit as ImageWriterSpiAdapter.canEncodeImage.
		if (sm.getNumBands() > 16384) {
			throw new IllegalArgumentException("J2KImageWriter6"); //$NON-NLS-1$
		}
	}
}
