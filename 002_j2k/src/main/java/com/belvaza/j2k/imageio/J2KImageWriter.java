package com.belvaza.j2k.imageio;

import com.belvaza.j2k.codec.engine.AwJ2k;
import com.belvaza.j2k.codec.engine.AwJ2kException;
import com.belvaza.j2k.codec.engine.AwOutputImageValue;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.spi.ImageWriterSpi;
import javax.imageio.stream.ImageOutputStream;


public class J2KImageWriter extends ImageWriter {
	
	private AwJ2k j2kobject;
	
	public void processImageProgressWrapper(final float percentageDone){
		this.processImageProgress(percentageDone);
	}

	public static String WRITE_ABORTED = "Write aborted.";
	private ImageOutputStream stream = null; 
	
	/**
	 * J2KImageWriter constructor
	 * 
	 * @param originator
	 * 		the originating provider
	 */
		public J2KImageWriter(final ImageWriterSpi originator) {
  		super(originator);
  	}

	/**
	 * setOutput method info
	 * @param output
	 * 		the output stream 
	 */
  	public void setOutput(final Object output) {
		super.setOutput(output);

		// A null output clears the stream, and write then throws IllegalStateException until a new
		// output is set.
		if ( output != null ) {
	     	// Only ImageOutputStream is accepted; write sends the encoded bytes to it in a single
	     	// call.
	     	if (!(output instanceof ImageOutputStream))
	    		throw new IllegalArgumentException("J2KImageWriter0");

	    	stream = (ImageOutputStream)output;
	    } else {
	    	stream = null;
	    }
   	}

  	
	/**
	 * getDefaultWriteParam method info
	 * @return J2KImageWriteParam
	 * 		a new J2KImageWriteParam 
	 */
  	
        public ImageWriteParam getDefaultWriteParam() {
    		return new J2KImageWriteParam();
    	}

	/**
	 * getDefaultStreamMetadata method info
	 * @return IIOMetadata
	 * 		return null
	 */
        public IIOMetadata getDefaultStreamMetadata(final ImageWriteParam param) {
        	return null;
        }
    	
	/**
	 * getDefaultImageMetadata method info
	 * @return IIOMetadata
	 * 		return null
	 */
        public IIOMetadata getDefaultImageMetadata(final ImageTypeSpecifier imageType, final ImageWriteParam param) {
        	return null;
        }

	/**
	 * convertStreamMetadata method info
	 * @return IIOMetadata
	 * 		return null;
	 */
        public IIOMetadata convertStreamMetadata(final IIOMetadata inData,
                                                 final ImageWriteParam param) {
        	return null;
        }

	/**
	 * convertImageMetadata method info
	 * @return IIOMetadata
	 * 		return null;
	 */
        public IIOMetadata convertImageMetadata(final IIOMetadata inData,
                                                final ImageTypeSpecifier imageType,
                                                final ImageWriteParam param) {
        	// Both arguments are checked for null even though the result is always null.
        	if ( inData == null ) 
    			throw new IllegalArgumentException("inData == null!");
    		if ( imageType == null )
    			throw new IllegalArgumentException("imageType == null!");

    		return null;
    	}

  	
		public boolean canWriteRasters() {
    		return true;
    	}
  	
	/**
	 * write method info
	 * @param streamMetadata
	 * 		stream metadata to use
	 * @param image
	 * 		image to write
	 * @param param
	 * 		image write param
	 */
		public void write(final IIOMetadata streamMetadata,
                     final IIOImage image,
                     ImageWriteParam param) throws IOException {
       	boolean isInterleaved = false;
    	boolean debug = false;

    	if ( stream == null )
    		throw new IllegalStateException("J2KImageWriter7");
    	if ( image == null )
    		throw new IllegalArgumentException("J2KImageWriter8");
    	try
            {
            	this.j2kobject = new AwJ2k();
            }
            catch (AwJ2kException ex)
            {
            	// Returns silently when the codec cannot be created: no progress events are sent
            	// and nothing is written to the stream.
            	return;
            }

    	// Clears an earlier abort request before this image starts, so that old request does not
    	// carry over.
    	clearAbortRequest();

    	processImageStarted(0);

    	RenderedImage            input      = null;

    	// A raster-only IIOImage is encoded straight from its raster; otherwise getData copies the
    	// rendered image into a single Raster.
    	final boolean writeRaster   = image.hasRaster();
    	Raster            raster     = null;
    	SampleModel       sampleModel = null;
        
    	if ( writeRaster ) {
    		raster = image.getRaster();
    		sampleModel = raster.getSampleModel();
    	} else {
    		input = image.getRenderedImage();
    		sampleModel = input.getSampleModel();
    		raster = input.getData();
    	}
    	// Rejects data types outside byte..int and more than 16384 bands before any codec input is
    	// set.
    	checkSampleModel(sampleModel);

    	if ( param == null )
    		param = getDefaultWriteParam();

    	try {
	    	if(debug)
	    	{
	    		System.out.println("--------------------------------------------------");
	    		System.out.println("*************** J2K-JNI Debug Info ***************");
	    	}

    		// The data type decides the path: byte samples are passed as 8 bits per band, so 3
    		// bands give 24 bpp; every other type is passed as 16 bpp.
    		final SampleModel sm = raster.getSampleModel();
    		final int type = sm.getDataType();
    		if (type == DataBuffer.TYPE_BYTE){

    			final DataBuffer db = ((DataBufferByte)raster.getDataBuffer());
    			final byte[] data = (byte[])(((DataBufferByte)db).getData());

    			if(debug)
    			{
    				System.out.println("Rows: " + raster.getHeight());
			        System.out.println("Cols: " + raster.getWidth());
			        System.out.println("nChanels: " + raster.getNumBands());
			        System.out.println("bpp: " + ((8*raster.getNumBands())+ " (8 x nChannels)"));
			        System.out.println("isInterleaved (hardcoded):" + "false" );
			        System.out.println("raster TransferType: " + raster.getTransferType());
		        
			        final FileOutputStream fos = new FileOutputStream("c:\\log\\rawimage-j2kinput");
			        fos.write(data);
    			}

    			this.j2kobject.AwJ2kSetInputImageRaw(data, raster.getHeight(), raster.getWidth(),
			         raster.getNumBands(), (8*raster.getNumBands()), isInterleaved);

    		} else {
    			final DataBuffer dataBuffer = raster.getDataBuffer();
    			final short[] data;

    			if(dataBuffer instanceof DataBufferUShort) {
    				final DataBufferUShort db = (DataBufferUShort)dataBuffer;
    				data = db.getData();
    			} else if(dataBuffer instanceof DataBufferShort) {
    				final DataBufferShort db = (DataBufferShort)dataBuffer;
    				data = db.getData();
    			} else {
    				// TYPE_INT data falls through here as an empty array, since it is neither a
    				// DataBufferUShort nor a DataBufferShort.
    				data = new short[0];
    			}

    			if(debug)
    			{
		         	System.out.println("Rows: " + raster.getHeight());
		        	System.out.println("Cols: " + raster.getWidth());
		         	System.out.println("nChanels: " + raster.getNumBands());
		        	System.out.println("bpp: " + "16 (hardcoded)");
		         	System.out.println("isInterleaved: "+ "false (hardcoded)");
		         	System.out.println("raster TransferType: "+ raster.getTransferType());
    			}

    			this.j2kobject.AwJ2kSetInputImageRaw(data, raster.getHeight(), raster.getWidth(),
	         		raster.getNumBands(), 16, isInterleaved);    
    		}

    		// Casts param without a check, so a plain ImageWriteParam passed by the caller raises
    		// ClassCastException here.
    		final float compressionRatio = ((J2KImageWriteParam)param).getCompressionRatio();

    		if(debug)
    		{
	    		final J2KImageWriteParam pr = (J2KImageWriteParam)param;
				  
				System.out.println("CompressionRatio: " + pr.getCompressionRatio());
				System.out.println("EncodingRate: " + pr.getEncodingRate());
				System.out.println("Filter: " + pr.getFilter());				
				System.out.println("CompressionMode: " + pr.getCompressionMode());
				if(pr.getCompressionMode() == ImageWriteParam.MODE_EXPLICIT) {
					System.out.println("CompressionQuality: " + pr.getCompressionQuality());
					System.out.println("CompressionType: " + pr.getCompressionType());
					System.out.println("TileHeight: " + pr.getTileHeight());
					System.out.println("TileWidth: " + pr.getTileWidth());
					System.out.println("BitRate: " + pr.getBitRate(pr.getCompressionQuality()));
				}
				
				System.out.println("NumDecompositionLevels: " + pr.getNumDecompositionLevels());
				
				if(pr.canWriteProgressive()) {
					System.out.println("ProgressionType: " + pr.getProgressionType());
					System.out.println("ProgressiveMode: " + pr.getProgressiveMode());
				}
				if(pr.canWriteTiles()){
					System.out.println("TilingMode: " + pr.getTilingMode());
					System.out.println("PreferredTileSizes: " + pr.getPreferredTileSizes());
				}
				
				System.out.println("WriteCompressed: " + pr.canWriteCompressed());
				System.out.println("WriteProgressive: " + pr.canWriteProgressive());
				System.out.println("WriteTiles: " + pr.canWriteTiles());			
				
				System.out.println("CodeBlockSize: " + pr.getCodeBlockSize());
				System.out.println("ComponentTransformation: " + pr.getComponentTransformation());
				System.out.println("DestinationType: " + pr.getDestinationType());
				System.out.println("EPH: " + pr.getEPH());
				
				System.out.println("Lossless: " + pr.getLossless());
				System.out.println("SOP: " + pr.getSOP());

				try
				{
					System.out.println("Image Metadata:\n" + image.getMetadata());
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				System.out.println("--------------------------------------------------");
    		}
    		      	
	     	// MODE_DISABLED is refused outright; every other mode must lead to a transform choice
	     	// below or to an UnsupportedOperationException.
	     	if(param.getCompressionMode() == ImageWriteParam.MODE_DISABLED){
	         	throw new UnsupportedOperationException("J2KImageWriteParam's compression mode is set to MODE_DISABLED.  Must be MODE_EXPLICIT, MODE_COPY_FROM_METADATA, or MODE_DEFAULT.");
	     	} else if(param.getCompressionMode() == ImageWriteParam.MODE_COPY_FROM_METADATA){

	         	if(((J2KImageWriteParam)param).getLossless()){
	            	// 1 = lossless transform, 0 = lossy transform
	        		this.j2kobject.AwJ2kSetOutputJ2kXform(1, -1);
	         	} else {
	            	this.j2kobject.AwJ2kSetOutputJ2kXform(0, -1);
	         	}
	         this.j2kobject.AwJ2kSetOutputJ2kRatio(compressionRatio);

	         } else if (param.getCompressionMode() == ImageWriteParam.MODE_DEFAULT || param.getCompressionType().equalsIgnoreCase("JPEG2000") ){
	         	if (param.getCompressionMode() == ImageWriteParam.MODE_DEFAULT || param.isCompressionLossless()){
	            	 this.j2kobject.AwJ2kSetOutputJ2kXform(1, -1);
	            	 this.j2kobject.AwJ2kSetOutputJ2kRatio(compressionRatio);
	            	} else {
	            		this.j2kobject.AwJ2kSetOutputJ2kXform(0, -1);
	            		this.j2kobject.AwJ2kSetOutputJ2kRatio(compressionRatio);
	            	}
	     	} else if (param.getCompressionType().equalsIgnoreCase("JPEG")){
	         	// The ratio is truncated to an int for the JPEG options, so 7.9 becomes 7.
	         	this.j2kobject.AwJ2kSetOutputJpegOptions((int)compressionRatio);
	     	} else {
	         	throw new UnsupportedOperationException("cannot handle" + param.getCompressionType());
	     	}
	
	     	// 72 selects JPEG 2000 output, 71 the JPEG output
	     	if (
	             	param.getCompressionMode() == ImageWriteParam.MODE_DEFAULT ||
	             	param.getCompressionMode() == ImageWriteParam.MODE_COPY_FROM_METADATA ||
	             	param.getCompressionType().equalsIgnoreCase("JPEG2000")
	     	){
	         	this.j2kobject.AwJ2kSetOutputType(72);
	     	} else {
	         	this.j2kobject.AwJ2kSetOutputType(71);
		    }
	  	
	     	// Output is taken only after input, transform and output type are set, and is written
	     	// to the stream in one call.
	     	final AwOutputImageValue outputImage = this.j2kobject.AwJ2kGetOutputImage();
	     	this.stream.write(outputImage.getImage());
		 	// Destroy runs only on success; if an AwJ2kException is thrown earlier, this call is
		 	// skipped and the object is left as is.
		 	this.j2kobject.AwJ2kDestroy();

	    } catch(AwJ2kException e){
		 	System.out.println("Exception encountered!");
		 	System.err.println(e.getMessage());
	    }
    	
    	processImageComplete();
    }

	/**
	 * abort method info
	 * abort call super.abort
	 */
		public synchronized void abort() {
    		super.abort();
    	}

	/**
	 * reset method info
	 * resets stream output
	 */
		public void reset(){
	    	super.reset();
	    	// Drops the stream reference so a reset writer cannot write until setOutput is called
	    	// again.
	    	stream = null;
	    }
  
		public boolean getAbortRequest() {
    		return abortRequested();
    	}

//	Accepts byte, short, ushort and int sample data with at most 16384 bands.
		private void checkSampleModel(final SampleModel sm){
	        int type = sm.getDataType();
	        // Relies on TYPE_BYTE, TYPE_USHORT, TYPE_SHORT and TYPE_INT being the consecutive
	        // constants 0 to 3.
	        if ( type < DataBuffer.TYPE_BYTE || type > DataBuffer.TYPE_INT )
				throw new IllegalArgumentException("J2KImageWriter5");
				if ( sm.getNumBands() > 16384 )
					throw new IllegalArgumentException("J2KImageWriter6");
		}
}
