package com.belvaza.j2k.imageio;

import com.belvaza.j2k.codec.engine.AwInputImageInfoValue;
import com.belvaza.j2k.codec.engine.AwJ2k;
import com.belvaza.j2k.codec.engine.AwJ2kException;
import com.belvaza.j2k.codec.engine.AwJ2kParameters;
import com.belvaza.j2k.codec.engine.AwOutputImageRawShortValue;
import com.belvaza.j2k.codec.engine.AwOutputImageRawValue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferUShort;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageReaderSpi;
import javax.imageio.stream.ImageInputStream;

/**
 * This class provides a <code>JPEG2000</code> <code>Image Reader</code> that takes a <code>ImageInputStream</code> for a input source.
 * 
 */
public class J2KImageReader extends ImageReader {

	//
	//  Access wrappers
	//
	
	/**
     * Computes the source region and the destination region from the read parameters, the destination image and the
     * given initial regions.
     * 
     * @param param
     *          the image read parameters
     * @param canSetDestinationOffset
     *          whether the destination offset is always applied, even when it is (0, 0)
     * @param srcWidth
     *          width of the image being read (not used)
     * @param srcHeight
     *          height of the image being read (not used)
     * @param image
     *          the destination <code>BufferedImage</code>, or <code>null</code>
     * @param srcRegion
     *          the source region being read
     * @param destRegion
     *          the destination region to write to
     */
	public static void computeRegionsWrapper(ImageReadParam param, boolean canSetDestinationOffset, int srcWidth, int srcHeight, BufferedImage image, Rectangle srcRegion, Rectangle destRegion) {
		if (srcRegion == null) {
			throw new IllegalArgumentException("J2KImageReader0"); //$NON-NLS-1$
		}
		if (destRegion == null) {
			throw new IllegalArgumentException("J2KImageReader1"); //$NON-NLS-1$
		}

		int periodX = 1;
		int periodY = 1;
		if (param != null) {
			Rectangle sourceRegion = param.getSourceRegion();
			if (sourceRegion != null) {
				// Clips the requested region to the image bounds passed in srcRegion.
				srcRegion.setBounds(srcRegion.intersection(sourceRegion));
			}
			periodX = param.getSourceXSubsampling();
			periodY = param.getSourceYSubsampling();
			int gridX = param.getSubsamplingXOffset();
			int gridY = param.getSubsamplingYOffset();
			// The subsampling offset shifts the start and shortens the region by the same amount,
			// keeping its right and bottom edges.
			srcRegion.translate(gridX, gridY);
			srcRegion.width -= gridX;
			srcRegion.height -= gridY;
			if (canSetDestinationOffset) {
				destRegion.setLocation(param.getDestinationOffset());
			}
			else {
				Point destinationOffset = param.getDestinationOffset();
				if (destinationOffset.x != 0 || destinationOffset.y != 0) {
					destRegion.setLocation(param.getDestinationOffset());
				}
			}
		}

		// Clip negative destination offsets by moving the source region.
		if (destRegion.x < 0) {
			// A negative destination offset skips source pixels: x = -2 with period 3 moves the
			// source start by 6 and pins the destination at 0.
			int delta = -destRegion.x * periodX;
			srcRegion.x += delta;
			srcRegion.width -= delta;
			destRegion.x = 0;
		}
		if (destRegion.y < 0) {
			int delta = -destRegion.y * periodY;
			srcRegion.y += delta;
			srcRegion.height -= delta;
			destRegion.y = 0;
		}

		// Rounds up, so a width of 10 with period 3 gives 4 destination pixels.
		int subsampledWidth = (srcRegion.width + periodX - 1) / periodX;
		int subsampledHeight = (srcRegion.height + periodY - 1) / periodY;
		destRegion.width = subsampledWidth;
		destRegion.height = subsampledHeight;

		if (image != null) {
			destRegion.setBounds(destRegion.intersection(new Rectangle(0, 0, image.getWidth(), image.getHeight())));
			if (destRegion.isEmpty()) {
				throw new IllegalArgumentException("J2KImageReader2"); //$NON-NLS-1$
			}
			// When the destination overflows the image, the source is shortened by the excess
			// times the period so both regions stay in step.
			int deltaX = destRegion.x + subsampledWidth - image.getWidth();
			if (deltaX > 0) {
				srcRegion.width -= deltaX * periodX;
			}
			int deltaY = destRegion.y + subsampledHeight - image.getHeight();
			if (deltaY > 0) {
				srcRegion.height -= deltaY * periodY;
			}
		}

		// Fails if clipping left nothing to read or write.
		if (srcRegion.isEmpty() || destRegion.isEmpty()) {
			throw new IllegalArgumentException("J2KImageReader3"); //$NON-NLS-1$
		}
	}

    /** 
     * Public wrapper for the protected <code>checkReadParamBandSettings</code> method of the super class.
     * 
     * @param param
     *          the image read parameters
     * @param numSrcBands
     *          the number of source bands in the image being read
     * @param numDstBands
     *          the number of destination bands in the image being read
     */
    public static void checkReadParamBandSettingsWrapper(ImageReadParam param, int numSrcBands, int numDstBands) {
      J2KImageReader.checkReadParamBandSettings(param, numSrcBands, numDstBands);
	}

	/** 
	 * Computes the region that <code>r</code> covers at a reduced resolution level and subsampling.
	 * 
	 * @param r
	 *          the source region
	 * @param maxLevel
	 *          the maximum decomposition level
	 * @param level
	 *          the level to which <code>r</code> is reducing
	 * @param xSub
	 *          the X component of the subsampling factor
	 * @param ySub
	 *          the Y component of the subsampling factor
	 * 
	 * @return the reduced region
	 */
	static Rectangle getReducedRect(Rectangle r, int maxLevel, int level, int xSub, int ySub) {
		if (r == null)
			throw new IllegalArgumentException("r == null!"); //$NON-NLS-1$
		if (maxLevel < 0 || level < 0)
			throw new IllegalArgumentException("maxLevel < 0 || level < 0!"); //$NON-NLS-1$
		if (level > maxLevel)
			throw new IllegalArgumentException("level > maxLevel"); //$NON-NLS-1$

		// Are we reducing to the full size? i.e. return the original
		// rectangle.
		if (level == maxLevel && xSub == 1 && ySub == 1)
			return r;

		// Each level below maxLevel halves the size.
		int divFactor = 1 << (maxLevel - level);

		// multiply by subsampling to get real factor
		int xdiv = divFactor * xSub;
		int ydiv = divFactor * ySub;

		// Divide the bounds, rounding up.
		int x0 = (r.x + xdiv - 1) / xdiv;
		int x1 = (r.x + r.width + xdiv - 1) / xdiv;
		int y0 = (r.y + ydiv - 1) / ydiv;
		int y1 = (r.y + r.height + ydiv - 1) / ydiv;

		return new Rectangle(x0, y0, x1 - x0, y1 - y0);
	}

	/**
	 * Wrapper for the protected <code>processImageUpdate</code> method defined in the super class
	 * 
	 * @param bi
	 *          a <code>BufferedImage</code> being updated.
	 * @param minX
	 *          the X coordinate of the leftmost column of updated pixels.
	 * @param minY
	 *          the Y coordinate of the uppermost row of update pixels.
	 * @param width
	 *          the number of updated pixels horizontally.
	 * @param height
	 *          the number of updated pixels vertically.
	 * @param periodX
	 *          the horizontal spacing between updated pixels.
	 * @param periodY
	 *          the vertical spacing between updated pixels.
	 * @param bands
	 *          an array of <code>int</code>s indicating which bands are being updated.
	 * 
	 */
	public void processImageUpdateWrapper(BufferedImage bi, int minX, int minY, int width, int height, int periodX, int periodY, int[] bands) {
		super.processImageUpdate(bi, minX, minY, width, height, periodX, periodY, bands);
	}

	/**
	 * Wrapper for the protected <code>processImageProgress</code> method defined in the super class
	 * 
	 * @param percentageDone
	 *          the image reading progress as a percentage
	 */
	public void processImageProgressWrapper(float percentageDone) {
		super.processImageProgress(percentageDone);
	}
	
	//
	//  Member variables
	//

	/** J2K object associated with this <code>J2KImageReader</code>. */
	private AwJ2k j2kobject;

	/** ImageInputStream that the object will read from. */
	private ImageInputStream iis = null;

	/** Indicates whether or not the image header has been read. */
	private boolean gotHeader = false;

	/** Width of the image being read. */
	private int width;

	/** Height of the image being read. */
	private int height;

	private AwInputImageInfoValue imageInfo = null;

	/**
	 * Defines a constructor for the <code>J2KImageReader</code>. There is an instance of the <code>AwJ2k</code> native object associated with
	 * the <code>J2KImageReader</code>.
	 * 
	 * @param originator
	 *            the <code>ImageReaderSpi</code> that is constructing this object
	 */
	public J2KImageReader(ImageReaderSpi originator) {
		super(originator);

		/* create the JPEG-2000 codec interface. */
		try {
			this.j2kobject = new AwJ2k();
		} catch (AwJ2kException ajEx) {
			throw new IllegalStateException(ajEx.getMessage(), ajEx);
		}
	}

	/**
	 * Sets the input source to use to the given <code>ImageInputStream</code>. The input source must be set before
	 * any of the query or read methods are used. If input is <code>null</code>, any currently set input source will be removed.
	 * The remaining data of the stream is read and passed to the codec.
	 * 
	 * @param input
	 *            The input source to use
	 * @param seekForwardOnly
	 *            If true, images and metadata may only be read in ascending order from the input source.
	 * @param ignoreMetadata
	 *            If true, metadata may be ignored during subsequent reads.
	 * @throws IllegalArgumentException
	 *             - If input is non-null but of an invalid type
	 */
	@Override
	public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {

		// call the super input array and specify the parameters.
		super.setInput(input, seekForwardOnly, ignoreMetadata);
		// The superclass already stores this flag; it is assigned again here.
		this.ignoreMetadata = ignoreMetadata;

		// Store the input source as an ImageInputStream object; the previous input's header is dropped.
		this.iis = (ImageInputStream) input;
		this.gotHeader = false;
		this.imageInfo = null;

        // nothing else to do if no stream
		if (input == null) {
			return;
		}

		// Set the stream in the jp2k.
		try {
			// Read the complete data from the stream, up to its end also where its length is
			// unknown (-1), and store them into a byte array.
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] chunk = new byte[65536];
			for (int count; (count = iis.read(chunk)) > 0;)
				data.write(chunk, 0, count);
			byte[] inputBuffer = data.toByteArray();

			// Set the data read from the stream as the input of the jp2k object.
			this.j2kobject.AwJ2kSetInputImage(inputBuffer, inputBuffer.length);
		} catch (IOException ioEx) {
			throw new UncheckedIOException(ioEx);
		} catch (AwJ2kException ajEx) {
			throw new IllegalArgumentException(ajEx.getMessage(), ajEx);
		}
	}

	/** Only one image per stream is supported. */
	@Override
	public int getNumImages(boolean allowSearch) throws IOException {
		return 1;
	}

	/** <code>getWidth</code> returns the width of the <code>nth</code> image in an <code>ImageInputStream</code>. */
	@Override
	public int getWidth(int imageIndex) throws java.io.IOException {
		// Check the unpacked param variables.
		checkIndex(imageIndex);
		readHeader();
		return width;
	}

	/** <code>getHeight</code> returns the height of the <code>nth</code> image in an <code>ImageInputStream</code>. */
	@Override
	public int getHeight(int imageIndex) throws java.io.IOException {
		checkIndex(imageIndex);
		readHeader();

		return height;
	}

	/**
	 * Throws an <code>IndexOutOfBoundsException</code> if the index is out of bounds. In the case of the JPEG 2000 image I/O Plug-in, the index
	 * has to be 0.
	 * 
	 * @param imageIndex
	 *            the image index to check
	 */

	private void checkIndex(int imageIndex) {
		if (imageIndex != 0) {
			throw new IndexOutOfBoundsException("J2KImageReader4"); //$NON-NLS-1$
		}
	}

	/**
	 * Checks to see if the header has been read already. If this has not been read yet, then the header will be read and the
	 * image width and height are taken from it.
	 */
	public void readHeader() throws IIOException {
		// if the header was read already, we don't need to set the variables
		// again.
		if (this.gotHeader)
			return;

		// Define a header object.
		if (this.imageInfo == null) {
			try {
				this.imageInfo = this.j2kobject.AwJ2kGetInputImageInfo();
			} catch (AwJ2kException ajEx) {
				throw new IIOException(ajEx.getMessage(), ajEx);
			}
		}

		// Set the got header mask to true indicating that we got the
		// header of the file.
		this.gotHeader = true;

		// Collect the pieces of the resource from the header info
		// of the jp2k object.
		this.width = this.imageInfo.getNumOutputImageCols();
		this.height = this.imageInfo.getNumOutputImageRows();
	}

	/**
	 * The only <code>ImageTypeSpecifier</code> returned is of <code>BufferedImage.TYPE_BYTE_GRAY</code>.
	 */
	@Override
	public Iterator getImageTypes(int imageIndex) throws IOException {
		// Variable delaration.
		ArrayList imageTypes = new ArrayList();

		checkIndex(imageIndex);
		readHeader();

		// Add the type to the array list.
		imageTypes.add(ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_BYTE_GRAY));

		return imageTypes.iterator();
	}

	/**
	 * Returns an <code>ImageReadParam</code> appropriate to the specified <code>nth</code> image.
	 * 
	 * @return an <code> ImageReadParam</code> that is initialized for the JPEG2000 storage format
	 */
	@Override
	public ImageReadParam getDefaultReadParam() {
		// allocate a new instance of ImageReadParam.
		return (new J2KImageReadParam());
	}

	/**
	 * Returns null indicating no metadata information
	 * 
	 * @return null
	 */
	@Override
	public IIOMetadata getImageMetadata(int imageIndex) throws IOException {
		checkIndex(imageIndex);
		return null;
	}

	/**
	 * Returns null indicating no stream metadata information
	 * 
	 * @return null
	 */
	@Override
	public IIOMetadata getStreamMetadata() throws IOException {
		return null;
	}

	/**
	 * Reads the <code>nth</code> image, scaled to the source render size of <code>param</code> if one is set.
	 */
	@Override
	public BufferedImage read(int imageIndex, ImageReadParam param) throws IOException {
		checkIndex(imageIndex);
		if (param == null)
			param = getDefaultReadParam();

		Dimension sourceRenderSize = ((J2KImageReadParam) param).getSourceRenderSize();
		BufferedImage bi = null;
		try {
			if (this.imageInfo == null) {
				this.imageInfo = this.j2kobject.AwJ2kGetInputImageInfo();
			}
			// A previous read's options are dropped; the input stays.
			this.j2kobject.AwJ2kResetAllOptions();

			// Only a positive source render size is passed to the codec.
			if (sourceRenderSize != null && sourceRenderSize.width > 0 && sourceRenderSize.height > 0) {
				// Width is passed before height; the aspect ratio is kept by padding.
				this.j2kobject.AwJ2kSetOutputComImageSize(sourceRenderSize.width, sourceRenderSize.height, AwJ2kParameters.AW_J2K_PRESERVE_ASPECT_RATIO);
			}
			// The resolution level and the decoding rate are handed on when set.
			if (((J2KImageReadParam) param).getResolution() != -1) {
				this.j2kobject.AwJ2kSetInputJ2kResLevel(0, ((J2KImageReadParam) param).getResolution());
			}
			if (((J2KImageReadParam) param).getDecodingRate() != Double.MAX_VALUE) {
				this.j2kobject.AwJ2kSetInputJ2kRvalue((float) ((J2KImageReadParam) param).getDecodingRate());
			}

			
			int chnlBits = 0;
			int dataType = DataBuffer.TYPE_BYTE;

			DataBuffer db;
			int numRows = 0;
			int numCols = 0;

			int totalBitsPerPixel = imageInfo.getNumOutputBitsPerPixel();
			// Per-channel depth decides the buffer type: 24 bits over 3 channels gives 8, so
			// bytes; 48 over 3 gives 16, so unsigned shorts.
			if ((totalBitsPerPixel / imageInfo.getNumOutputChannels()) <= 8) {
				// If the jp2k object sets the number of bits per channel to be <= 8,
				// then we create a BufferedImage with a DataBufferByte.
				dataType = DataBuffer.TYPE_BYTE;
				AwOutputImageRawValue img = this.j2kobject.AwJ2kGetOutputImageRaw(true);
				db = new DataBufferByte(img.getImage(), img.getImageLength());
				numRows = img.getNumRows();
				numCols = img.getNumCols();
			}
			else {
				// If the jp2k object sets the number of bits per channel to be > 8 bits,
				// then we create a BufferedImage with a DataBufferUShort.
				dataType = DataBuffer.TYPE_USHORT;
				chnlBits = 16;

				// With more than two channels, 16 bits per channel are requested, as the unsigned
				// short buffer holds.
				if (imageInfo.getNumOutputChannels() > 2) {
					chnlBits = imageInfo.getNumOutputChannels() * 16;
				}

				AwOutputImageRawShortValue img = this.j2kobject.AwJ2kGetOutputImageRawShort(chnlBits,true);
				db = new DataBufferUShort(img.getImage(), img.getImageLength());
				numRows = img.getNumRows();
				numCols = img.getNumCols();

			}
			// Offsets 0..n-1 with pixel stride n describe interleaved samples, for example RGBRGB
			// for three channels.
			int[] bandOffsets = new int[imageInfo.getNumOutputChannels()];
			for (int i = 0; i < imageInfo.getNumOutputChannels(); i++) {
				bandOffsets[i] = i;
			}

			SampleModel sm = new PixelInterleavedSampleModel(dataType, numCols, numRows, imageInfo.getNumOutputChannels(), imageInfo.getNumOutputChannels() * numCols, bandOffsets);
			ComponentColorModel cm = null;

			ColorSpace cs = null;
			// One or two channels map to gray and three or four to sRGB; a second or fourth channel
			// is alpha, not premultiplied.
			if (imageInfo.getNumOutputChannels() <= 2) {
				cs = ColorSpace.getInstance(ColorSpace.CS_GRAY);
			}
			else if (imageInfo.getNumOutputChannels() <= 4) {
				cs = ColorSpace.getInstance(ColorSpace.CS_sRGB);
			}
			else {
				// More than four channels are not supported.
				return null;
			}
			boolean hasAlpha = imageInfo.getNumOutputChannels() % 2 == 0;
			cm = new ComponentColorModel(cs, sm.getSampleSize(), hasAlpha, false, hasAlpha ? ComponentColorModel.TRANSLUCENT : ComponentColorModel.OPAQUE, dataType);

			WritableRaster wr = Raster.createWritableRaster(sm, db, null);
			bi = new BufferedImage(cm, wr, false, null);

		} catch (AwJ2kException ajEx) {
			throw new IIOException("Couldn't read the file: " + ajEx.getMessage(), ajEx); //$NON-NLS-1$
		}

		return bi;
	}

	/**
	 * Returns the aspect ratio of the <code>nth</code> image in a <code>ImageInputStream</code>, returns width/height in floating point.
	 */
	@Override
	public float getAspectRatio(int imageIndex) throws IOException {
		// Both calls read the header, so the ratio uses the codec's output dimensions.
		return (float) getWidth(imageIndex) / getHeight(imageIndex);
	}

	/**
	 * Return true if raster retrieval is supported
	 */
	@Override
	public boolean canReadRaster() {
		return true;
	}

	/** Returns the raster of the image that <code>read</code> returns. */
	@Override
	public Raster readRaster(int imageIndex, ImageReadParam param) throws IOException {
		return read(imageIndex, param).getRaster();
	}

	/** Updates all of the instance variables contained in the super class. */
	@Override
	public void reset() {
		// The superclass sets the input to null, and setInput then drops the stream and the cached
		// header, so the next query asks the codec again.
		super.reset();
	}

	/**
	 * Wrapper for the protected super method.
	 * 
	 * @return the value of the protected method <code>abortRequested()</code>.
	 */
	public boolean getAbortRequest() {
		return abortRequested();
	}

	@SuppressWarnings("unused")
	private ImageTypeSpecifier getImageType(int imageIndex) throws IOException {
		checkIndex(imageIndex);
		readHeader();

		return ImageTypeSpecifier.createFromBufferedImageType(BufferedImage.TYPE_BYTE_GRAY);
	}

	/** Does nothing. */
	public void flush() {
	}
}
