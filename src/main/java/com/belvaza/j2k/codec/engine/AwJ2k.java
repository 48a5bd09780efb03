package com.belvaza.j2k.codec.engine;

import java.io.UnsupportedEncodingException;

/**
 * Java interface to the native J2K codec library. Encoding and decoding
 * options are forwarded to a native j2k object.
 */
public class AwJ2k implements AwJ2kErrorCodes, AwJ2kParameters {
	/* error callback modes */
	private final int NO_ERROR_CALLBACK = 0;
	/**
	 * The two callback modes only name the values 0 and 1; nothing in this class reads them, so
	 * they serve as named constants for callers of the error-handling options.
	 */
	private final int ERROR_CALLBACK    = 1;

	/* pointer to the instance of the native j2k object */
	private long j2kObjectPtr = 0;

	/* The following variables are defined to provide access to the native methods */
	/* input variables */
	private byte[] inputImageBuffer;           /* RAW byte array input image buffer */
	/**
	 * Like the other input fields up to input_mct_num_collections, this is never assigned or read
	 * in this class; option values go straight to the native object as arguments, not through
	 * these fields.
	 */
	private int inputImageBufferLength;        /* RAW byte array image buffer length */
	private int numInputImageRows;             /* number of rows in image */
	private int numInputImageCols;             /* number of columns in an image */
	private int numInputChannels;              /* number of channels in an image */
	private int numInputBitsPerPixel;          /* number of bits per pixel */
	private int isInputInterleaved;            /* whether the input image is interleaved */
	private int isOutputInterleaved;           /* whether the output image is interleaved */
	private String inputFileName;              /* string containing the input image file name */
	private String outputFileName;             /* string containing the output image file name */
	private int inputFileType;                 /* input file type */
	private int outputFileType;                /* output file type */
	private int inputImageType;                /* input image type */
	private int outputImageType;               /* output image type */
	private float reconstructionValue;         /* J2K r-value */
	private int progressionLevel;              /* J2K progression level */
	private int resolutionLevel;               /* J2K resolution level */
	private int fullTransformFlag;             /* J2K full transform flag */
	private int qualityLevel;                  /* J2K quality level */
	private int numColorLevels;                /* number of J2K color levels */
	private int colorTransformFlag;            /* J2K color transform flag */
	private int x0RegionLevel;                 /* J2K region x0 level */
	private int x1RegionLevel;                 /* J2K region x1 level */
	private int y0RegionLevel;                 /* J2K region y0 level */
	private int y1RegionLevel;                 /* J2K region y1 level */
	private float compressionRatio;            /* J2K target compression ratio */
	private int cbBytes;                       /* J2K target compressed byte count */
	private float numBitsPerPixel;             /* J2K target bits per compressed pixel */
	private float tolerance;                   /* J2K quality tolerance */
	private int transformType;                 /* J2K XForm method */
	private int numTransformLevels;            /* number of J2K XForm levels */
	private int colorTransform;                /* J2K color transform */
	private int numLayers;                     /* number of quality layers */
	private int quantOption;                   /* J2K quantization option */
	private int numGuardBits;                  /* J2K number of guard bits */
	private int progressionOrder;              /* J2K Progression Order */
	private int widthCodeblock;                /* J2K code block width */
	private int heightCodeblock;               /* J2K code block height */
	private int use_SOP_marker;                /* J2K SOP marker flag */
	private int use_EPH_marker;                /* J2K EPH marker flag */
	private int use_segmentation_symbols;      /* J2K segmentation symbols flag */
	private int codingStyle;                   /* J2K coding style */
	private String comment;                    /* J2K comment string */
	private int commentLength;                 /* J2K comment length */
	private int commentLocation;               /* J2K comment location */
	private int commentType;                   /* J2K comment type */
	private int commentIndex;                  /* J2K comment index */
	private int isClearingComments;            /* whether to clear previous comments */
	private int xTileOffset;                   /* J2K x tile offset */
	private int yTileOffset;                   /* J2K y tile offset */
	private int widthTile;                     /* J2K tile width */
	private int heightTile;                    /* J2K tile height */
	private float lambda;                      /* J2K lambda factor */
	private int xImageOffset;                  /* J2K x image offset */
	private int yImageOffset;                  /* J2K y image offset */
	private int jpegQualityLevel;              /* JPEG quality level */
	private int isClearingROI;                 /* whether to clear the ROI */
	private byte[] inputROIImage;              /* ROI image data */
	private int inputROIImageLength;           /* ROI image buffer length */
	private int inputROIImageType;             /* ROI image type */
	private int inputROINumRows;               /* ROI image number of rows */
	private int inputROINumCols;               /* ROI image number of columns */
	private int inputROINumBpp;                /* ROI image number of bits per pixel */
	private int inputROIbInterlaced;           /* whether the ROI image is interleaved */
	private String inputROIFileName;           /* image file name containing the ROI */
	private int inputROIShape;                 /* ROI shape */
	private int inputROIx;                     /* ROI x-coordinate */
	private int inputROIy;                     /* ROI y-coordinate */
	private int inputROIWidth;                 /* the width of the ROI */
	private int inputROIHeight;                /* the height of the ROI */
	private int input_Y_subsampling;	       /* the y image subsampling */
	private int input_X_subsampling;	       /* the x image subsampling */
	private int Xreg;				           /* J2K Xreg value */
	private int Yreg;				           /* J2K Yreg value */
	private int capabilities;		           /* J2K capabilities */
	private int input_mct_num_collections;     /* J2K MCT num collections */

	/* The following variables are defined to receive the output values from the native methods */
	private byte[] outputImageBuffer;           /* RAW byte array output image buffer */
	/**
	 * The output fields below are only assigned in the private set... receivers near the end of
	 * this class, which no Java code here calls. A public getter reads them right after its native
	 * call returns success.
	 */
	private int outputImageBufferLength;        /* RAW byte array image buffer length */
	/**
	 * The short buffer is filled by setOutputImageRawShortData and kept apart from the byte
	 * buffer, so a byte result and a short result never overwrite each other's array.
	 */
	private short[] outputImageShortBuffer;     /* RAW short array output image buffer */
	private int outputImageShortBufferLength;   /* RAW short array image buffer length */
	private int outputEncoderStatus;            /* Output J2K encoder status */
	private int numOutputImageRows;             /* number of output rows */
	private int numOutputImageCols;             /* number of output columns */
	private int numOutputChannels;              /* number of output channels */
	private int numOutputBitsPerPixel;          /* number of output bits per pixel */
	private float outputLayerRDSlope;           /* Output layer RD slope */
	/**
	 * Written only by setInputType and returned as-is by AwJ2kGetInputType, which never resets it;
	 * a later call that does not assign it returns the earlier value.
	 */
	private int inputType;				        /* Type of input image */
	/**
	 * Only setOutputImageRawDataEx and setOutputImageRawShortData assign this. The Ex and Short raw
	 * getters report it, while the plain raw getter reports numOutputBitsPerPixel.
	 */
	private int numOutputBitsPerPixelStored;    /* number of output bits per pixel stored */
	private int outputProgressionOrder;         /* J2K Output Progression order */
	private int outputNumProgLevels;            /* J2K Output num progression levels */
	private int outputNumTransformLevels;       /* J2K Output num transform levels */
	private int outputNumLayers;                /* J2K Output num layers */
	private int outputNumPrecincts;             /* J2K Output num precincts */
	private int outputProgAvailable;            /* J2K Output progression available */
	private byte[] outputCommentBuffer;         /* J2K Output comment buffer */
	private int outputCommentLength;            /* J2K Output comment length */
	private int outputCommentType;              /* J2K Output comment type */
	private int outputCommentLocation;          /* J2K Output comment location */
	private int outputNumComments;              /* J2K Output number of comments */
	private int outputTileOffsetX;              /* J2K Output x tile offset */
	private int outputTileOffsetY;              /* J2K Output y tile offset */
	private int outputNumTileCols;              /* J2K Output number of tile columns */
	private int outputNumTileRows;              /* J2K Output number of tile rows */
	private int outputImageOffsetX;             /* J2K Output x image offset */
	private int outputImageOffsetY;             /* J2K Output y image offset */
	private int outputNumBytesRead;             /* J2K Output number of bytes read */
	private int outputProgOffset;               /* J2K Output progression byte count */
	private int outputDecoderStatus;            /* J2K Output decoder status */
	private byte[] outputLibraryVersionData;    /* Output library version data */
	private int outputLibraryVersionId;		    /* Output library version id */
	private int outputNumMetadataBoxes;		    /* Output number of metadata boxes */
	private int outputColorspace;			    /* Output JP2 EnumColorspace */
	private byte[] outputMetadata;			    /* Output JP2 metadata */
	private byte[] outputUuid;				    /* Output JP2 UUID */
	private byte[] outputUUIDdata;			    /* Output JP2 UUIDdata */
	private int outputNumUUIDs;				    /* Output JP2 number of UUIDs */
	private byte[] outputURL;				    /* Output JP2 URL */
	private byte[] outputICCdata;			    /* Output Restricted ICC profile */
	/**
	 * Reset to 0.0f after every layer PSNR estimate, whether or not the estimate succeeds, so a
	 * stale estimate never carries into the next call.
	 */
	private float outputPsnr;				    /* Output J2K layer PSNR */

	/* callback function */
	private AwJ2kImageCallback j2kImageCallback;

	/*
	 * This function calls the callback function.
	 */	
	private void CallImageCallback(byte[] imageBuffer)
	{
		// No null check: if this receiver runs while no callback has been stored through
		// AwJ2kGetOutputImageByCallback, it throws a NullPointerException.
		j2kImageCallback.ImageCallback(imageBuffer);
	}
	
	/**
	 * Static and guarded by the synchronized loader, so the native libraries load at most once per
	 * class loader, however many AwJ2k objects are built.
	 */
	private static boolean are_jni_libs_loaded = false;
	/**
	 * This method loads the shared libraries. Note that this should only be called once
	 * regardless of the number of class instances in the application. Ideally, it is called
	 * in a static block. 
	 */
	private static synchronized void init_jni_libraries() {
		// Checked inside the synchronized method, so two threads building their first objects at
		// once cannot both load the libraries.
		if(!are_jni_libs_loaded) {
			// try to load the libraries from property
			String aw_main_lib_name = System.getProperty("com.belvaza.j2k.lib");
			// A system property, when set, is passed to System.load and so must be an absolute
			// path to the library file. When it is unset, System.loadLibrary looks up the plain
			// name on java.library.path, e.g. "awj2k" becomes libawj2k.so on Linux or awj2k.dll on
			// Windows.
			String aw_interface_lib_name = System.getProperty("com.belvaza.j2k.interfacelib");
			// if property was not set, try loading from default location
			if(aw_main_lib_name != null)
				System.load(aw_main_lib_name);
			else
				System.loadLibrary("awj2k");

			// The main library loads before the interface library; keep that order if the
			// interface library links against the main one.
			if(aw_interface_lib_name != null)
				System.load(aw_interface_lib_name);
			else
				System.loadLibrary("awj2k_interface");
			// Set only after both loads return. If either load throws UnsatisfiedLinkError the
			// flag stays false, and the next constructor tries both loads again.
			are_jni_libs_loaded = true;
		}
	}
	
	/**
	 * underlying native methods related to setting up and tearing down the JNI library
	 */
	private native long AwJ2kCreateNative();
	/**
	 * Every native method takes the handle as its first argument and returns 0 on success; any
	 * other value is an error code passed to AwJ2kErrorInterpreter.
	 */
	private native int AwJ2kResetAllOptionsNative(long j2kObjPtr);
	private native int AwJ2kInputResetOptionsNative(long j2kObjPtr);
	private native int AwJ2kOutputResetOptionsNative(long j2kObjPtr);
	/**
	 * Destroying frees the native object; the Java handle must be zeroed afterwards or later calls
	 * would pass a freed pointer.
	 */
	private native int AwJ2kDestroyNative(long j2kObjPtr);
	
	/**
	 * underlying native methods related to setting the input image to be encoded/decoded
	 */
	private native int AwJ2kSetInputImageNative(long j2kObjPtr, byte[] inputImage, int inputImageLen);
	private native int AwJ2kSetInputImageFileNative(long j2kObjPtr, String inputFileName);
	private native int AwJ2kSetInputImageFileTypeNative(long j2kObjPtr, String inputFileName, int inputImageType);
	private native int AwJ2kSetInputImageTypeNative(long j2kObjPtr, int inputImageType, byte[] inputImage, int inputImageLen);
	private native int AwJ2kSetInputImageRawNative(long j2kObjPtr, byte[] inputImage, int _numInputImageRows, int _numInputImageCols, int _numInputChannels, int _numInputBitsPerPixel, boolean bInterleaved);
	private native int AwJ2kSetInputImageRawNative(long j2kObjPtr, short[] inputImage, int _numInputImageRows, int _numInputImageCols, int _numInputChannels, int _numInputBitsPerPixel, boolean bInterleaved);
	private native int AwJ2kSetInputImageRawExNative(long j2kObjPtr, byte[] inputImage, int _numInputImageRows, int _numInputImageCols, int _numInputChannels, int _numInputBitsPerPixel, int _numInputBitsPerPixelStored, boolean bInterleaved);
	private native int AwJ2kSetInputImageRawExNative(long j2kObjPtr, short[] inputImage, int _numInputImageRows, int _numInputImageCols, int _numInputChannels, int _numInputBitsPerPixel, int _numInputBitsPerPixelStored, boolean bInterleaved);
	private native int AwJ2kSetInputImageRawExtendedNative(long j2kObjPtr, byte[] inputImage, int _numInputImageRows, int _numInputImageCols, int _numInputChannels, int _numInputBitsPerPixel, int _numInputBitsPerPixelStored, int _rawEndianness, boolean bInterleaved, boolean bSigned);
	private native int AwJ2kSetInputImageFileRawNative(long j2kObjPtr, String _inputFileName, int _numInputImageRows, int _numInputImageCols, int _numInputChannels, int _numInputBitsPerPixel, boolean bInterleaved);
	private native int AwJ2kSetInputImageFileRawExNative(long j2kObjPtr, String _inputFileName, int _numInputImageRows, int _numInputImageCols, int _numInputChannels, int _numInputBitsPerPixel, int _numInputBitsPerPixelStored, boolean bInterleaved);
	private native int AwJ2kSetInputImageFileRawExtendedNative(long j2kObjPtr, String _inputFileName, int _numInputImageRows, int _numInputImageCols, int _numInputChannels, int _numInputBitsPerPixel, int _numInputBitsPerPixelStored, int _rawEndianness, boolean bInterleaved, boolean bSigned);

	/**
	 * underlying native methods related to getting the encoded/decoded output image
	 */
	private native int AwJ2kSetOutputTypeNative(long j2kObjPtr, int _outputFileType);
	private native int AwJ2kGetOutputImageFileNative(long j2kObjPtr, String outputFileName);
	private native int AwJ2kGetOutputImageNative(long j2kObjPtr);
	private native int AwJ2kGetOutputImageByCallbackNative(long j2kObjPtr);
	private native int AwJ2kGetOutputImageJ2kTilePartNative(long j2kObjPtr);
	private native int AwJ2kGetInputTypeNative(long j2kObjPtr);
	private native int AwJ2kGetOutputJ2kEncoderStatusNative(long j2kObjPtr);
	private native int AwJ2kGetOutputImageGlbNative(long j2kObjPtr);
	private native int AwJ2kGetOutputImageTypeNative(long j2kObjPtr, int _outputFileType);
	private native int AwJ2kGetOutputImageTypeGlbNative(long j2kObjPtr, int _outputFileType);
	private native int AwJ2kGetOutputImageRawNative(long j2kObjPtr, boolean bInterleaved);
	private native int AwJ2kGetOutputDownsampledImageRawNative(long j2kObjPtr, boolean bInterleaved, int downsampleLevel);
	private native int AwJ2kGetOutputImageRawExNative(long j2kObjPtr, int channel, boolean bInterleaved);
	private native int AwJ2kGetOutputImageRawShortNative(long j2kObjPtr, int outputBits, boolean bInterleaved);
	private native int AwJ2kGetOutputImageRawGlbNative(long j2kObjPtr, boolean bInterleaved);
	private native int AwJ2kGetOutputImageFileTypeNative(long j2kObjPtr, String outputFileName, int _outputFileType);
	private native int AwJ2kGetOutputImageFileRawNative(long j2kObjPtr, String outputFileName, boolean bInterleaved);
	private native int AwJ2kGetOutputJ2kLayerRDSlopeNative(long j2kObjPtr, int layer);

	/**
	 * underlying native methods related to various J2K options
	 */
	private native int AwJ2kSetInputJ2kRvalueNative(long j2kObjPtr, float r);
	private native int AwJ2kSetInputJ2kProgLevelNative(long j2kObjPtr, int progLevel);
	private native int AwJ2kSetInputJ2kResLevelNative(long j2kObjPtr, int _fullTransformFlag, int resLevel);
	private native int AwJ2kSetInputJ2kQualLevelNative(long j2kObjPtr, int _qualityLevel);
	private native int AwJ2kSetInputJ2kColorLevelNative(long j2kObjPtr, int fullColorFlag, int numColorLevels);
	private native int AwJ2kSetInputJ2kRegionLevelNative(long j2kObjPtr, int _x0RegionLevel, int _y0RegionLevel, int _x1RegionLevel, int _y1RegionLevel);
    private native int AwJ2kSetInputJ2kSelectedTileNative(long j2kObjPtr, int tileIndex);
    private native int AwJ2kSetOutputJ2kRatioNative(long j2kObjPtr, float cRatio);
	private native int AwJ2kSetOutputJ2kFileSizeNative(long j2kObjPtr, int cfileSize);
    private native int AwJ2kSetOutputJ2kBitrateNative(long j2kObjPtr, float numBitsPerPixel);
    private native int AwJ2kSetOutputJ2kToleranceNative(long j2kObjPtr, float tol);
    private native int AwJ2kSetOutputJ2kLayerRatioNative(long j2kObjPtr, int numLayers, float lRatio);
	private native int AwJ2kSetOutputJ2kLayerRatioExNative(long j2kObjPtr, int _fullTransformFlag, int numLayers, float lRatio);
	private native int AwJ2kSetOutputJ2kLayerSizeNative(long j2kObjPtr, int numLayers, int lbytes);
	private native int AwJ2kSetOutputJ2kLayerSizeExNative(long j2kObjPtr, int _fullTransformFlag, int numLayers, int lbytes);
	private native int AwJ2kSetOutputJ2kLayerBitrateNative(long j2kObjPtr, int numLayers, float lbitsPerPixel);
	private native int AwJ2kSetOutputJ2kLayerBitrateExNative(long j2kObjPtr, int _fullTransformFlag, int numLayers, float lbitsPerPixel);
	private native int AwJ2kSetOutputJ2kLayersNative(long j2kObjPtr, int numLayers);
	private native int AwJ2kSetOutputJ2kXformNative(long j2kObjPtr, int xformType, int numXformLevels);
	private native int AwJ2kSetOutputJ2kXformExNative(long j2kObjPtr, int xformType, int numXformLevels, int fullXform, int mctMiddle);
	private native int AwJ2kSetOutputJ2kColorXformNative(long j2kObjPtr, int colorTransform);
	private native int AwJ2kSetOutputJ2kColorXformExNative(long j2kObjPtr, int colType, int colorTransform);
	private native int AwJ2kSetOutputJ2kQuantOptionsNative(long j2kObjPtr, int _quantOption);
	private native int AwJ2kSetOutputJ2kQuantBinwidthScaleNative(long j2kObjPtr, float binwidthScale);
	private native int AwJ2kSetOutputJ2kQuantBinwidthScaleExNative(long j2kObjPtr, int subbandLevel, int orientation, float binwidthScale);
	private native int AwJ2kSetOutputJ2kChanQuantNative(long j2kObjPtr, int channel, int quantizer);
	private native int AwJ2kSetOutputJ2kChanQuantExNative(long j2kObjPtr, int colComp, int channel, int quantizer);
	private native int AwJ2kSetOutputJ2kPredOffsetNative(long j2kObjPtr, int _predOffsetBytes);
	private native int AwJ2kSetOutputJ2kPredOffsetExNative(long j2kObjPtr, int _channel, int _predOffsetPasses);
	private native int AwJ2kSetOutputJ2kGuardBitsNative(long j2kObjPtr, int _numGuardBits);
	private native int AwJ2kSetOutputJ2kGuardBitsExNative(long j2kObjPtr, int subbandLevel, int orientation, int numGuardBits);
	private native int AwJ2kSetOutputJ2kProgOrderNative(long j2kObjPtr, int _progressionOrder);
	private native int AwJ2kSetOutputJ2kCblockSizeNative(long j2kObjPtr, int _codeblockWidth, int _codeblockHeight);
    private native int AwJ2kSetOutputJ2kCblockSizeExNative(long j2kObjPtr, int fullTransform, int component, int widthCodeblock, int heightCodeblock);
    private native int AwJ2kSetOutputJ2kErrorResNative(long j2kObjPtr, int sop_marker, int eph_marker, int segmentation_symbols);
	private native int AwJ2kSetOutputJ2kErrorResExNative(long j2kObjPtr, int jp2_error_callback_on, int jp2_write_read_norms, int jp2_norm_recording_period, int jp2_norm_recording_rate, int jp2_norm_recording_limit);
	private native int AwJ2kSetOutputJ2kCodingStyleNative(long j2kObjPtr, int codingStyle);
	private native int AwJ2kSetOutputJ2kArithCodingOptNative(long j2kObjPtr, int useSOP, int useEPH);
	private native int AwJ2kSetOutputJ2kArithCodingOptExNative(long j2kObjPtr, int useSymSeg, int useTermAll, int useVCausal, int useResetCtxt);
	private native int AwJ2kSetOutputJ2kClearComntsNative(long j2kObjPtr);
	private native int AwJ2kSetOutputJ2kAddCommentNative(long j2kObjPtr, String comment, int commentLength, int commentLocation, int commentType);
	private native int AwJ2kSetOutputJ2kAddCommentBinaryNative(long j2kObjPtr, byte[] comment, int commentBuf_length, int commentLength, int commentLocation);
	private native int AwJ2kSetOutputJ2kTileOffsetNative(long j2kObjPtr, int xTileOffset, int yTileOffset);
	private native int AwJ2kSetOutputJ2kTileSizeNative(long j2kObjPtr, int _widthTile, int _heightTile);
	private native int AwJ2kSetOutputJ2kTileTocNative(long j2kObjPtr);
	private native int AwJ2kSetOutputJ2kTileDataTocNative(long j2kObjPtr);
	private native int AwJ2kSetOutputJ2kTileDataTocExNative(long j2kObjPtr, int _writeToc, boolean _tocType);
	private native int AwJ2kSetOutputJ2kTilePartitionDepthNative(long j2kObjPtr, int depth);
	private native int AwJ2kSetOutputJ2kLambdaNative(long j2kObjPtr, float lambda);
	private native int AwJ2kSetOutputJ2kImageOffsetNative(long j2kObjPtr, int xImageOffset, int yImageOffset);
	private native int AwJ2kSetOutputJ2kCompRegNative(long j2kObjPtr, int channel, int xReg, int yReg);
	
	/**
	 * underlying native methods related to getting information about the encoded/decoded image
	 */
	private native int AwJ2kGetInputImageInfoNative(long j2kObjPtr);
	private native int AwJ2kGetProgressionInfoNative(long j2kObjPtr);
	private native int AwJ2kGetInputCommentsInfoNative(long j2kObjPtr, int commentIndex);
	private native int AwJ2kGetInputCommentsInfoGlbNative(long j2kObjPtr, int commentIndex);
	private native int AwJ2kGetInputTileInfoNative(long j2kObjPtr);
	private native int AwJ2kGetInputSelectedTileGeomInfoNative(long j2kObjPtr, int tileIndex);
	private native int AwJ2kGetInputBytesReadInfoNative(long j2kObjPtr);
	private native int AwJ2kGetInputNumCommentsInfoNative(long j2kObjPtr);
	private native int AwJ2kGetProgByteCountInfoNative(long j2kObjPtr, int progressionLevel);

	/**
	 * underlying native methods related to various other options
	 */
	private native int AwJ2kSetOutputDcmStyleNative(long j2kObjPtr, int _dicomStyle);
	private native int AwJ2kSetOutputDcmJpipUrlNative(long j2kObjPtr, String jpipURL);
	private native int AwJ2kSetOutputJpegOptionsNative(long j2kObjPtr, int jpegQualityLevel);
	private native int AwJ2kSetOutputRawEndiannessNative(long j2kObjPtr, int _rawFileEndian);
	private native int AwJ2kSetInternalOptionNative(long j2kObjPtr, int option, int value);
	private native int AwJ2kSetOutputJ2kClearRoiNative(long j2kObjPtr);
	private native int AwJ2kSetOutputJ2kRoiFromImageNative(long j2kObjPtr, byte[] inROIBuf, int buf_length);
	private native int AwJ2kSetOutputJ2kRoiFromImageTypeNative(long j2kObjPtr, byte[] inROIBuf, int buf_length, int inROIFileType);
	private native int AwJ2kSetOutputJ2kRoiFromImageRawNative(long j2kObjPtr, byte[] inROIBuf, int _height, int _width, int _depth, boolean bInterleaved);
	private native int AwJ2kSetOutputJ2kRoiFromFileNative(long j2kObjPtr, String _inROIFileName);
	private native int AwJ2kSetOutputJ2kRoiFromFileRawNative(long j2kObjPtr, String _inROIFileName, int height, int width, int inROIFileDepth, boolean bInterleaved);
	private native int AwJ2kSetOutputJ2kRoiAddShapeNative(long j2kObjPtr, int _roiShape, int _roiCorner_x, int _roiCorner_y, int _roiWidth, int _roiHeight);
	private native int AwJ2kSetInputRawEndiannessNative(long j2kObjPtr, int _rawFileEndian);
	private native int AwJ2kSetInputRawInformationNative(long j2kObjPtr, int _numRows, int _numCols, int _numChannels, int _numBitsPerPixel, boolean bInterleaved);
	private native int AwJ2kSetInputImageChannelRangeFileNative(long j2kObjPtr, int channelStart, int numOfChannels, String inputImageFilename);
	private native int AwJ2kSetInputImageChannelRangeNative(long j2kObjPtr, int channelStart, int numOfChannels, byte[] inputImage, int bufLen);
	private native int AwJ2kSetInputImageChannelFileNative(long j2kObjPtr, int channel, String inputImageFilename);
	private native int AwJ2kSetInputImageChannelNative(long j2kObjPtr, int channel, byte[] inputImage, int imageLen);
	private native int AwJ2kSetInputImageRawChannelNative(long j2kObjPtr, int channel, byte[] inputImage, int imageLen);
	private native int AwJ2kSetInputImageRawChannelNative(long j2kObjPtr, int channel, short[] inputImage, int imageLen);
	private native int AwJ2kSetInputRawChannelBppNative(long j2kObjPtr, int channel, int bitsPerPixel);
	private native int AwJ2kSetInputRawChannelSubsamplingNative(long j2kObjPtr, int channel, int yRate, int xRate);
	private native int AwJ2kSetInputJ2kSelectedChannelNative(long j2kObjPtr, int channel);
	private native int AwJ2kSetInputJ2kSelectedChannelRangeNative(long j2kObjPtr, int startChannel, int numOfChannels);
	private native int AwJ2kGetInputJ2kChannelBppNative(long j2kObjPtr, int c);
	private native int AwJ2kGetInputChannelBppNative(long j2kObjPtr, int c);
	private native int AwJ2kGetInputJ2kChannelSubsamplingNative(long j2kObjPtr, int channel);
	private native int AwJ2kGetInputJ2kCapabilitiesInfoNative(long j2kObjPtr);
	private native int AwJ2kGetInputJ2kMCTNumCollectionsNative(long j2kObjPtr, int resolutionLevel);
	private native int AwJ2kSetInputJ2kMCTResolutionLevelNative(long j2kObjPtr, int channel, int mctResolutionLevel);
	private native int AwJ2kGetInputCompRegInfoNative(long j2kObjPtr, int channel);
	private native int AwJ2kDestroyGlobalByteDataNative(long j2kObjPtr, byte[] byteData);
    private native int AwJ2kSetOutputJ2kChanPrecSizeNative(long j2kObjPtr, int channel, int resolutionLevel, int precWidth, int precHeight);
	private native int AwJ2kSetOutputJ2kPrecinctSizeExNative(long j2kObjPtr, int channel, int subbandLevel, int orientation, int precWidth, int precHeight);
	private native int AwJ2kSetOutputJ2kTransformWeightNative(long j2kObjPtr, int subbandLevel, int orientation, int channel, int layer, float weight);
	private native int AwJ2kSetInputJ2kErrorHandlingNative(long j2kObjPtr, int jp2_error_callback_on);
	private native int AwJ2kGetInputDecoderStatusNative(long j2kObjPtr);
	private native int AwJ2kGetLibraryVersionNative(long j2kObjPtr);
	private native int AwJ2kSetOutputJp2AddMetadataBoxNative(long j2kObjPtr, int selectMetaType, byte[] metadata, int metadata_length, byte[] uuidTrans, int jp2_meta_uuid_trans_len);
	private native int AwJ2kSetOutputJp2AddUUIDInfoBoxNative(long j2kObjPtr, byte[] uuid, int uuid_length, String URL, int numUuids);
	private native int AwJ2kSetOutputEnumColorspaceNative(long j2kObjPtr, int enumCs);
	private native int AwJ2kSetOutputJp2RestrictedICCProfileNative(long j2kObjPtr, byte[] profile, int profileLen);
	private native int AwJ2kSetInputJp2ColorProfileOptionNative(long j2kObjPtr, long jp2_cp_option);
	private native int AwJ2kGetInputJp2NumMetadataBoxesNative(long j2kObjPtr, int selectMetaType);
	private native int AwJ2kGetInputJp2EnumColorspaceNative(long j2kObjPtr);
	private native int AwJ2kGetInputJp2MetadataBoxNative(long j2kObjPtr, int selectMetaType, int metaBoxIdx);
	private native int AwJ2kGetInputJp2UUIDInfoBoxNative(long j2kObjPtr, int uuidBoxIdx);
	private native int AwJ2kGetInputJp2RestrictedICCProfileNative(long j2kObjPtr);
	private native int AwJ2kSetInputDcmFrameIndexNative(long j2kObjPtr, int frameIdx);
    private native int AwJ2kSetOutputJ2kPsnrNative(long j2kObjPtr, float psnr);
	private native int AwJ2kSetOutputJ2kLayerPsnrNative(long j2kObjPtr, int layer, float lPsnr);
	private native int AwJ2kSetOutputJ2kLayerPsnrExNative(long j2kObjPtr, int component, int layer, float lPsnr);
	private native int AwJ2kGetOutputJ2kLayerPsnrEstimateNative(long j2kObjPtr, int layer);
	private native int AwJ2kSetOutputJ2kRDSlopeNative(long j2kObjPtr, float rdslope);
    private native int AwJ2kSetOutputJ2kLayerRDSlopeNative(long j2kObjPtr, int layer, float lRDSlope);
	private native int AwJ2kSetOutputJ2kLayerRDSlopeExNative(long j2kObjPtr, int component, int layer, float lRDSlope);
	private native int AwJ2kSetOutputJ2kWaveletMctNative(long j2kObjPtr, int colorComponent, int subbandLevel, int onOff);
	private native int AwJ2kSetInputImageRegionFileNative(long j2kObjPtr, long regionX, long regionY, String imageFileName);
	private native int AwJ2kSetInputImageRegionNative(long j2kObjPtr, long regionX, long regionY, byte[] inputImage, long inputImageLen);
	private native int AwJ2kSetInputImageRawRegionNative(long j2kObjPtr, long regionX, long regionY, long regionWidth, long regionHeight, long regionStride, byte[] inputImage, boolean bInterleaved);
	private native int AwJ2kSetInputImageRawRegionNative(long j2kObjPtr, long regionX, long regionY, long regionWidth, long regionHeight, long regionStride, short[] inputImage, boolean bInterleaved);
	private native int AwJ2kSetOutputJ2kHeaderOptionNative(long j2kObjPtr, boolean mainHeaderOnly, boolean bLimitedLL);
	private native int AwJ2kSetOutputComGeometryRotationNative(long j2kObjPtr, int numQuarterTurns);
	private native int AwJ2kSetOutputComImageSizeNative(long j2kObjPtr, long  imageWidth, long imageHeight, int aspectRatioMode);
	private native int AwJ2kSetOutputComPaddingValueNative(long j2kObjPtr, int component, long padValue);
	private native int AwJ2kSetOutputComPaddingLocationNative(long j2kObjPtr, int component, int padDir);
	private native int AwJ2kSetInputRawInformationExNative(long j2kObjPtr, int _numRows, int _numCols, int _numChannels, int _numBitsPerPixel, int _numBitsPerPixelStored, boolean bInterleaved);
	private native int AwJ2kSetOutputComBitDepthNative(long j2kObjPtr, int component, int outBitdepth);
	private native int AwJ2kSetOutputComBitDepthScalingParametersNative(long j2kObjPtr, int component, int outBitdepth, float scale, float offset);

	/**
	 * native method related to error recovery
	 */
	private static native void AwJ2kEnableErrorProtection(boolean bEnable);

	/**
	 * AwJ2k constructor. Upon construction, default options are set.
	 * @throws AwJ2kException
	 */
	public AwJ2k() throws AwJ2kException{
		// load the native library
		init_jni_libraries();
		// Creation comes before the reset because the reset throws as long as j2kObjectPtr is
		// still 0.
		this.AwJ2kCreate();
		this.AwJ2kResetAllOptions();
	}
	
	/**
	 * This method creates an instance of the native j2k object.
	 * @throws AwJ2kException
	 */
	public void AwJ2kCreate() throws AwJ2kException{
		// if instance is already created, destroy before proceeding
		if(j2kObjectPtr != 0)
			this.AwJ2kDestroy();
		
		// create the instance and get the pointer
		j2kObjectPtr = this.AwJ2kCreateNative();
		// if pointer is null, throw an exception
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, could not create the j2k object");
	}
	
	/**
	 * This method destroys the instance of the native j2k object.
	 * @throws AwJ2kException
	 */
	public void AwJ2kDestroy() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kDestroyNative(j2kObjectPtr);
		// On a failed destroy the handle is left non-zero and an exception is thrown, so the
		// object still counts as live and the destroy can be tried again.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		// release the native pointer
		j2kObjectPtr = 0;
	}

	/**
	 * AwJ2kGetLibraryVersion retrieves the library version number and data
	 * @return AwLibraryVersionValue (a holder for the version data and id)
	 * @throws AwJ2kException
	 */
	public AwLibraryVersionValue AwJ2kGetLibraryVersion() throws AwJ2kException
	{
		// Each public method checks for a zero handle before any native call, so a destroyed or
		// never-created object fails with an AwJ2kException in Java rather than in native code.
		if (j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// On success the native side is expected to have filled the version fields through
		// setOutputLibraryVersion; the fields are read only after a zero return.
		int ret_val = this.AwJ2kGetLibraryVersionNative(j2kObjectPtr);
		// The version fields are cleared on both paths, so a failed call cannot leave data from an
		// earlier call behind for the next one.
		if (ret_val != 0) {
			// Cleanup runs before the throw so nothing partly filled by the failed native call
			// stays in the fields.
			cleanupAwJ2kGetLibraryVersion();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// The holder takes the array reference before cleanup nulls the field, so the caller keeps
		// the data while this object drops its own reference.
		AwLibraryVersionValue retLibVersionValue = new AwLibraryVersionValue(outputLibraryVersionData, outputLibraryVersionId);
		// Cleanup after the holder is built is the pattern most getters here follow: read the
		// fields, then reset them to null or zero.
		cleanupAwJ2kGetLibraryVersion();
		return retLibVersionValue;
	}

	/**
	 * This function sets all options to their default values.
	 * @throws AwJ2kException
	 */
	public void AwJ2kResetAllOptions() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kResetAllOptionsNative(j2kObjectPtr);
		// A non-zero result means the native object may be left with some options not reset; the
		// exception carries the interpreted code.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets internal options.
	 * @param option
	 * @param value
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInternalOption(int option, int value) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInternalOptionNative(j2kObjectPtr, option, value);
		// Option codes and values are passed through without any check here; only the native side
		// decides whether they are valid.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}

	/**
	 * This function sets the image data to be encoded.
	 * @param inImage
	 * @param inImageLength
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImage(byte[] inImage, int inImageLength) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageNative(j2kObjectPtr, inImage, inImageLength);
		// The length is passed separately from the array, so a caller can pass a prefix of a
		// larger buffer; this wrapper does not check inImageLength against inImage.length.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}

	/**
	 * This function sets the image data as well as an input image type to be
	 * encoded.
	 * @param inImageType
	 * @param inImage
	 * @param imageLength
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageType(int inImageType, byte[] inImage, int imageLength) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageTypeNative(j2kObjectPtr, inImageType, inImage, imageLength);
		// As in AwJ2kSetInputImage, the length is not checked against the array here.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the RAW image data to be encoded. The data is either
	 * interleaved or stored in separate bands.
	 * @param inBuffer
	 * @param rows
	 * @param cols
	 * @param bands
	 * @param nbits
	 * @param interleaved
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageRaw(byte[] inBuffer, int rows, int cols, int bands, int nbits, boolean interleaved) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageRawNative(j2kObjectPtr, inBuffer, rows, cols, bands, nbits, interleaved);
		// The buffer size is not checked against rows*cols*bands here; e.g. 100x200 pixels with 3
		// bands at 8 bits and interleaved data holds 60000 bytes, and any check of that is left to
		// the native code.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the RAW image data to be encoded. The data is either
	 * interleaved or stored in separate bands.
	 * @param inBuffer
	 * @param rows
	 * @param cols
	 * @param bands
	 * @param nbits
	 * @param interleaved
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageRaw(short[] inBuffer, int rows, int cols, int bands, int nbits, boolean interleaved) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageRawNative(j2kObjectPtr, inBuffer, rows, cols, bands, nbits, interleaved);
		// The short[] overload carries one sample per element, so nbits above 8 (e.g. 12 or 16)
		// fits a single element per sample.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the RAW image data to be encoded. The data is either
	 * interleaved or stored in separate bands.
	 * @param inBuffer
	 * @param rows
	 * @param cols
	 * @param bands
	 * @param nbits
	 * @param nbitsStored
	 * @param interleaved
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageRawEx(byte[] inBuffer, int rows, int cols, int bands, int nbits, int nbitsStored, boolean interleaved) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageRawExNative(j2kObjectPtr, inBuffer, rows, cols, bands, nbits, nbitsStored, interleaved);
		// nbitsStored is the storage width of each sample and nbits the significant bits within
		// it, e.g. 12 significant bits stored in 16.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the RAW image data to be encoded. The data is either
	 * interleaved or stored in separate bands.
	 * @param inBuffer
	 * @param rows
	 * @param cols
	 * @param bands
	 * @param nbits
	 * @param nbitsStored
	 * @param interleaved
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageRawEx(short[] inBuffer, int rows, int cols, int bands, int nbits, int nbitsStored, boolean interleaved) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageRawExNative(j2kObjectPtr, inBuffer, rows, cols, bands, nbits, nbitsStored, interleaved);
		// Same as the byte[] Ex overload but with one sample per short element.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the RAW image data to be encoded. The data is either
	 * interleaved or stored in separate bands.
	 * @param inBuffer
	 * @param rows
	 * @param cols
	 * @param bands
	 * @param nbits
	 * @param nbitsStored
	 * @param rawEndianness
	 * @param interleaved
	 * @param bSigned
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageRawExtended(byte[] inBuffer, int rows, int cols, int bands, int nbits, int nbitsStored, int rawEndianness, boolean interleaved, boolean bSigned) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageRawExtendedNative(j2kObjectPtr, inBuffer, rows, cols, bands, nbits, nbitsStored, rawEndianness, interleaved, bSigned);
		// Only this variant and its file counterpart carry endianness and signedness.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function reads in an image channel range from a file.
	 * @param channelStart
	 * @param numOfChannels
	 * @param inputImageFilename
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageChannelRangeFile(int channelStart, int numOfChannels, String inputImageFilename) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageChannelRangeFileNative(j2kObjectPtr, channelStart, numOfChannels, inputImageFilename);
		// The channel range runs from channelStart for numOfChannels channels, e.g. start 1 and
		// count 2 picks channels 1 and 2; bounds are left to the native code.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function takes an image buffer and selects the channels in the
	 * numOfChannels range, beginning at index channelStart.
	 * @param channelStart
	 * @param numOfChannels
	 * @param inputImage
	 * @param bufLen
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageChannelRange(int channelStart, int numOfChannels, byte[] inputImage, int bufLen) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageChannelRangeNative(j2kObjectPtr, channelStart, numOfChannels, inputImage, bufLen);
		// bufLen is passed as given and is not checked against inputImage.length here.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function takes an image buffer and selects out a specified channel.
	 * @param channel 
	 * @param inputImage
	 * @param bufLen
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageChannel(int channel, byte[] inputImage, int bufLen) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageChannelNative(j2kObjectPtr, channel, inputImage, bufLen);
		// Selects one channel from an encoded image buffer; channel bounds are checked only by the
		// native code.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function takes an image filename and selects out a specified channel.
	 * @param channel
	 * @param imageFileName 
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageChannelFile(int channel, String imageFileName) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageChannelFileNative(j2kObjectPtr, channel, imageFileName);
		// The file form of AwJ2kSetInputImageChannel; the name is passed as a Java String to the
		// native code.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function takes a raw image buffer and selects out a specified
	 * channel.
	 * @param channel 
	 * @param inputImage
	 * @param bufLen
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageRawChannel(int channel, byte[] inputImage, int bufLen) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageRawChannelNative(j2kObjectPtr, channel, inputImage, bufLen);
		// The raw form takes no geometry, so the raw layout must already be known to the native
		// object, e.g. from AwJ2kSetInputRawInformation.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function takes a raw image buffer and selects out a specified
	 * channel.
	 * @param channel 
	 * @param inputImage
	 * @param bufLen
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageRawChannel(int channel, short[] inputImage, int bufLen) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageRawChannelNative(j2kObjectPtr, channel, inputImage, bufLen);
		// Short overload of the raw channel setter, one sample per element.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets a region of the input image from an image file at
	 * the given position.
	 * @param regionX
	 * @param regionY
	 * @param imageFileName
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageRegionFile(long regionX, long regionY, String imageFileName) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageRegionFileNative(j2kObjectPtr, regionX, regionY, imageFileName);
		// regionX and regionY are longs so offsets beyond the int range can be passed through.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets a region of the input image from a byte array
	 * containing image data.
	 * @param regionX
	 * @param regionY
	 * @param inputImage
	 * @param inputImageLen
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageRegion(long regionX, long regionY, byte[] inputImage, long inputImageLen) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageRegionNative(j2kObjectPtr, regionX, regionY, inputImage, inputImageLen);
		// inputImageLen is a long and is passed through without comparing it to inputImage.length.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets a region of the input image from a RAW image.
	 * @param regionX
	 * @param regionY
	 * @param regionWidth
	 * @param regionHeight
	 * @param regionStride
	 * @param inputImage
	 * @param bInterleaved
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageRawRegion(long regionX, long regionY, long regionWidth, long regionHeight, long regionStride, byte[] inputImage, boolean bInterleaved) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// confirm that the length of the input byte array (inputImage)
		// is no less than the product of regionWidth, regionHeight, and regionStride
		if((regionWidth * regionHeight * regionStride) > inputImage.length)
			throw new AwJ2kException("Sorry, buffer data is too small");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageRawRegionNative(j2kObjectPtr, regionX, regionY, regionWidth, regionHeight, regionStride, inputImage, bInterleaved);
		// Only reached when the buffer-size check above has passed. Any non-zero native result
		// becomes an exception as usual.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets a region of the input image from a RAW image.
	 * @param regionX
	 * @param regionY
	 * @param regionWidth
	 * @param regionHeight
	 * @param regionStride
	 * @param inputImage
	 * @param bInterleaved
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageRawRegion(long regionX, long regionY, long regionWidth, long regionHeight, long regionStride, short[] inputImage, boolean bInterleaved) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// confirm that the length of the input short array (inputImage)
		// is no less than the product of regionWidth, regionHeight, and regionStride
		if((regionWidth * regionHeight * regionStride) > inputImage.length)
			throw new AwJ2kException("Sorry, buffer data is too small");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageRawRegionNative(j2kObjectPtr, regionX, regionY, regionWidth, regionHeight, regionStride, inputImage, bInterleaved);
		// Same size rule as the byte overload, but counted in short elements: 64 wide by 32 high
		// with stride 3 needs 6144 shorts.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the input image for encoding from a file.
	 * @param inputFileName
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageFile(String inputFileName) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageFileNative(j2kObjectPtr, inputFileName);
		// The file name goes to the native code as a Java String; whether the file exists is only
		// found out there.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the input image for encoding by passing in a file name
	 * and an image type.
	 * @param inputFileName
	 * @param inputImageType
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageFileType(String inputFileName, int inputImageType) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageFileTypeNative(j2kObjectPtr, inputFileName, inputImageType);
		// The explicit type lets a caller state the format of the file to the native code.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the input image for encoding by passing in a RAW file.
	 * @param inputFileName
	 * @param numRows
	 * @param numCols
	 * @param numChannels
	 * @param numBitsPerPixel
	 * @param bInterleaved
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageFileRaw(String inputFileName, int numRows, int numCols, int numChannels, int numBitsPerPixel, boolean bInterleaved) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageFileRawNative(j2kObjectPtr, inputFileName, numRows, numCols, numChannels, numBitsPerPixel, bInterleaved);
		// A raw file carries no header, so all geometry comes from the arguments.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the input image for encoding by passing in a RAW file.
	 * @param inputFileName
	 * @param numRows
	 * @param numCols
	 * @param numChannels
	 * @param numBitsPerPixel
	 * @param numBitsPerPixelStored
	 * @param bInterleaved
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageFileRawEx(String inputFileName, int numRows, int numCols, int numChannels, int numBitsPerPixel, int numBitsPerPixelStored, boolean bInterleaved) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageFileRawExNative(j2kObjectPtr, inputFileName, numRows, numCols, numChannels, numBitsPerPixel, numBitsPerPixelStored, bInterleaved);
		// Adds the stored bit width to the raw file form, e.g. 10 significant bits in 16 stored.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the input image for encoding by passing in a RAW file.
	 * @param inputFileName
	 * @param numRows
	 * @param numCols
	 * @param numChannels
	 * @param numBitsPerPixel
	 * @param numBitsPerPixelStored
	 * @param rawEndianness
	 * @param bInterleaved
	 * @param bSigned
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputImageFileRawExtended(String inputFileName, int numRows, int numCols, int numChannels, int numBitsPerPixel, int numBitsPerPixelStored, int rawEndianness, boolean bInterleaved, boolean bSigned) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputImageFileRawExtendedNative(j2kObjectPtr, inputFileName, numRows, numCols, numChannels, numBitsPerPixel, numBitsPerPixelStored, rawEndianness, bInterleaved, bSigned);
		// The file form of AwJ2kSetInputImageRawExtended, with endianness and signedness.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function is used before encoding to set the type of input RAW
	 * image.
	 * @param numRows
	 * @param numCols
	 * @param numChannels
	 * @param numBitsPerPixel
	 * @param bInterleaved
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputRawInformation(int numRows, int numCols, int numChannels, int numBitsPerPixel, boolean bInterleaved) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputRawInformationNative(j2kObjectPtr, numRows, numCols, numChannels, numBitsPerPixel, bInterleaved);
		// Describes a raw layout without supplying data, so it must come before the raw-channel
		// setters that take no geometry.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function is used before encoding to set the type of input RAW
	 * image.
	 * @param numRows
	 * @param numCols
	 * @param numChannels
	 * @param numBitsPerPixel
	 * @param numBitsPerPixelStored
	 * @param bInterleaved
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputRawInformationEx(int numRows, int numCols, int numChannels, int numBitsPerPixel, int numBitsPerPixelStored, boolean bInterleaved) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputRawInformationExNative(j2kObjectPtr, numRows, numCols, numChannels, numBitsPerPixel, numBitsPerPixelStored, bInterleaved);
		// The Ex form also gives the stored bit width per sample.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function is used to set input channel BPP information for RAW images.
	 * @param channel
	 * @param bitsPerPixel
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputRawChannelBpp(int channel, int bitsPerPixel) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputRawChannelBppNative(j2kObjectPtr, channel, bitsPerPixel);
		// Per-channel bit depth for raw input, for channels whose depth differs from the global
		// setting.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function is used to set the input raw endianness.
	 * @param rawInputEndianness
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputRawEndianness(int rawInputEndianness) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputRawEndiannessNative(j2kObjectPtr, rawInputEndianness);
		// Applies to raw input samples wider than one byte; the endianness codes are passed
		// through unchecked.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * Sets the channel subsampling information for the input raw.
	 * @param channel
	 * @param ySubsampling
	 * @param xSubsampling
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputRawChannelSubsampling(int channel, int ySubsampling, int xSubsampling) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputRawChannelSubsamplingNative(j2kObjectPtr, channel, ySubsampling, xSubsampling);
		// The y rate comes before the x rate in both the Java and the native argument order;
		// swapping them would swap the axes.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function specifies the frame index of the input DICOM image frame.
	 * @param frameIndex
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputDcmFrameIndex(int frameIndex) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputDcmFrameIndexNative(j2kObjectPtr, frameIndex);
		// Frame index selection for multi-frame DICOM input; the range is checked only by the
		// native code.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function returns image information about the input image that has
	 * been set.
	 * @return AwInputImageInfoValue (a holder for the image information)
	 * @throws AwJ2kException
	 */
	public AwInputImageInfoValue AwJ2kGetInputImageInfo() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// The native call reports the geometry through setInputImageInfo, which writes the
		// numOutput* fields that the raw output getters also use.
		int ret_val = this.AwJ2kGetInputImageInfoNative(j2kObjectPtr);
		if(ret_val != 0){
			// Cleanup zeroes the shared numOutput* fields, so after this call those values from an
			// earlier raw output read are gone as well.
			cleanupAwJ2kGetInputImageInfo();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// The holder takes cols, rows, bpp, channels in that order, which differs from the
		// rows-then-cols order of setInputImageInfo.
		AwInputImageInfoValue ret_obj = new AwInputImageInfoValue(numOutputImageCols, numOutputImageRows, numOutputBitsPerPixel, numOutputChannels);
		cleanupAwJ2kGetInputImageInfo();
		return ret_obj;
	}
	
	/**
	 * This function returns the image type currently set.
	 * @return type
	 * @throws AwJ2kException
	 */
	public int AwJ2kGetInputType() throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// Unlike most getters, this one does no cleanup: inputType keeps its last value after
		// success or failure.
		int ret_val = this.AwJ2kGetInputTypeNative(j2kObjectPtr);
		if(ret_val != 0){
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// This is the value last written by setInputType; when the native call does not write it,
		// the previous value is returned.
		return inputType;
	}

	/**
	 * This function returns the number of bits per pixel (bpp) for the
	 * original input channel.
	 * @param c
	 * @return bpp
	 * @throws AwJ2kException
	 */
	public int AwJ2kGetInputChannelBpp(int c) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// The value comes back through setInputChannelBpp into numOutputBitsPerPixel, the same
		// field the raw output and image-info getters use.
		int ret_val = this.AwJ2kGetInputChannelBppNative(j2kObjectPtr, c);
		if(ret_val != 0){
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// No cleanup follows, so numOutputBitsPerPixel still holds this channel's bpp after
		// return.
		return numOutputBitsPerPixel;
	}

	/**
	 * This function returns the number of bits per pixel (bpp) for the channel.
	 * @param c
	 * @return bpp
	 * @throws AwJ2kException
	 */
	public int AwJ2kGetInputJ2kChannelBpp(int c) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// Shares the same receiver and field as AwJ2kGetInputChannelBpp; the two differ only in
		// which native call fills the field.
		int ret_val = this.AwJ2kGetInputJ2kChannelBppNative(j2kObjectPtr, c);
		if(ret_val != 0){
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// Returned without reset, as in AwJ2kGetInputChannelBpp.
		return numOutputBitsPerPixel;
	}

	/**
	 * This function returns the subsampling for the channel.
	 * @param channel
	 * @return AwInputImageChnlSubsampValue
	 * @throws AwJ2kException
	 */
	public AwInputImageChnlSubsampValue AwJ2kGetInputJ2kChannelSubsampling(int channel) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// Filled through setInputChannelSubsamp; the subsampling fields are not reset afterwards.
		int ret_val = this.AwJ2kGetInputJ2kChannelSubsamplingNative(j2kObjectPtr, channel);
		if(ret_val != 0){
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// The holder gets y before x, matching setInputChannelSubsamp and
		// AwJ2kSetInputRawChannelSubsampling.
		AwInputImageChnlSubsampValue ret_obj = new AwInputImageChnlSubsampValue(input_Y_subsampling, input_X_subsampling);
		return ret_obj;
	}
	
	/**
	 * This function returns the number of comments stored in the J2K input file.
	 * @return AwInputNumCommentsInfoValue
	 * @throws AwJ2kException
	 */
	public AwInputNumCommentsInfoValue AwJ2kGetInputNumCommentsInfo() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// The count arrives through setInputNumCommentsInfo and is zeroed again on both paths.
		int ret_val = this.AwJ2kGetInputNumCommentsInfoNative(j2kObjectPtr);
		if(ret_val != 0){
			cleanupAwJ2kGetInputNumCommentsInfo();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// Valid comment indices for AwJ2kGetInputCommentsInfo run from 0 to this count minus 1 if
		// the native side counts from zero; the range itself is checked only there.
		AwInputNumCommentsInfoValue ret_obj = new AwInputNumCommentsInfoValue(outputNumComments);
		cleanupAwJ2kGetInputNumCommentsInfo();
		return ret_obj;
	}
	
	/**
	 * This function gets a comment stored in the J2K input file.
	 * @param commentIndex
	 * @return AwInputCommentsInfoValue
	 * @throws AwJ2kException
	 */
	public AwInputCommentsInfoValue AwJ2kGetInputCommentsInfo(int commentIndex) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// The comment fields are written by setInputCommentInfo; an index out of range is reported
		// as a non-zero result.
		int ret_val = this.AwJ2kGetInputCommentsInfoNative(j2kObjectPtr, commentIndex);
		if(ret_val != 0){
			cleanupAwJ2kGetInputCommentsInfo();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// outputCommentLength is passed alongside the buffer and may be smaller than the array
		// length.
		AwInputCommentsInfoValue ret_obj = new AwInputCommentsInfoValue(outputCommentBuffer, outputCommentLength, outputCommentType, outputCommentLocation);
		cleanupAwJ2kGetInputCommentsInfo();
		return ret_obj;
	}
	
	/**
	 * This function gets a comment stored in the J2K input file.
	 * @param commentIndex
	 * @return AwInputCommentsInfoValue
	 * @throws AwJ2kException
	 */
	public AwInputCommentsInfoValue AwJ2kGetInputCommentsInfoGlb(int commentIndex) throws AwJ2kException{
		// The Glb form only forwards to AwJ2kGetInputCommentsInfo and so never calls the separate
		// Glb native method.
		return this.AwJ2kGetInputCommentsInfo(commentIndex);
	}
	
	/**
	 * This function determines the J2K progression order, progression levels, transform
	 * levels, number of precincts, and number of layers.
	 * @return AwProgressionInfoValue
	 * @throws AwJ2kException
	 */
	public AwProgressionInfoValue AwJ2kGetProgressionInfo() throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// Filled through setInputProgressionInfo, which also writes numOutputChannels, a field
		// shared with the image-info and raw output getters.
		int ret_val = this.AwJ2kGetProgressionInfoNative(j2kObjectPtr);
		if(ret_val != 0){
			// This cleanup zeroes numOutputChannels too, which clears a channel count left by an
			// earlier image-info or raw read.
			cleanupAwJ2kGetProgressionInfo();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// Seven values, in the same order the receiver takes them; a change to the holder must
		// keep this order.
		AwProgressionInfoValue ret_obj = new AwProgressionInfoValue(outputProgressionOrder, outputNumProgLevels, outputNumTransformLevels, outputNumLayers, numOutputChannels, outputNumPrecincts, outputProgAvailable);
		cleanupAwJ2kGetProgressionInfo();
		return ret_obj;
	}

	/**
	 * This function returns the offset where the specified
	 * progression level is available.
	 * @param progLevel
	 * @return AwInputProgByteCountValue
	 * @throws AwJ2kException
	 */
	public AwInputProgByteCountValue AwJ2kGetProgByteCountInfo(int progLevel) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// The offset arrives through setInputProgByteCountInfo as a byte count into the
		// codestream.
		int ret_val = this.AwJ2kGetProgByteCountInfoNative(j2kObjectPtr, progLevel);
		if(ret_val != 0){
			// Zeroing the offset before throwing keeps a failed lookup from leaving a
			// usable-looking value behind.
			cleanupAwJ2kGetProgByteCountInfo();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// The returned offset is the byte position where the requested progression level is
		// available, e.g. 4096 means the first 4096 bytes are enough.
		AwInputProgByteCountValue ret_obj = new AwInputProgByteCountValue(outputProgOffset);
		cleanupAwJ2kGetProgByteCountInfo();
		return ret_obj;
	}

	/**
	 * This function returns the J2K tile offset, the number of tile columns
	 * and rows, and the image offset.
	 * @return AwTileInfoValue
	 * @throws AwJ2kException
	 */
	public AwTileInfoValue AwJ2kGetInputTileInfo() throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// Tile fields are shared with AwJ2kGetInputSelectedTileGeomInfo; each getter resets them
		// after use.
		int ret_val = this.AwJ2kGetInputTileInfoNative(j2kObjectPtr);
		if(ret_val != 0){
			// Clears all six tile fields, including the image offsets that the selected-tile
			// getter does not use.
			cleanupAwJ2kGetInputTileInfo();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// Tile columns and rows here are counts of tiles across and down, e.g. a 1000x1000 image
		// with 256x256 tiles at zero offsets gives 4 and 4.
		AwTileInfoValue ret_obj = new AwTileInfoValue(outputTileOffsetX, outputTileOffsetY, outputNumTileCols, outputNumTileRows, outputImageOffsetX, outputImageOffsetY);
		cleanupAwJ2kGetInputTileInfo();
		return ret_obj;
	}
	
	/**
	 * This function returns the J2K tile geometry of a selected tile.
	 * @param tileIndex
	 * @return AwSelectedTileGeomInfoValue
	 * @throws AwJ2kException
	 */
	public AwSelectedTileGeomInfoValue AwJ2kGetInputSelectedTileGeomInfo(int tileIndex) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// Reuses the tile-offset and tile-count fields for one tile's geometry, so it must not
		// overlap with an AwJ2kGetInputTileInfo call on the same object.
		int ret_val = this.AwJ2kGetInputSelectedTileGeomInfoNative(j2kObjectPtr, tileIndex);
		if(ret_val != 0){
			// Clears only the four fields this getter uses; the image offsets are left as they
			// were.
			cleanupAwJ2kGetInputSelectedTileGeomInfo();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// tileIndex is echoed back from the argument, not from the native result.
		AwSelectedTileGeomInfoValue ret_obj = new AwSelectedTileGeomInfoValue(tileIndex, outputTileOffsetX, outputTileOffsetY, outputNumTileCols, outputNumTileRows);
		cleanupAwJ2kGetInputSelectedTileGeomInfo();
		return ret_obj;
	}

	/**
	 * This function gets the Xreg and Yreg for the input
	 * channel specified with compIndex.
	 * @param compIndex
	 * @return AwInputCompRegValue
	 * @throws AwJ2kException
	 */
	public AwInputCompRegValue AwJ2kGetInputCompRegInfo(int compIndex) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// Xreg and Yreg come back through setInputCompRegInfo and are not reset afterwards.
		int ret_val = this.AwJ2kGetInputCompRegInfoNative(j2kObjectPtr, compIndex);
		if(ret_val != 0){
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// A failed call throws before this line, so the holder only ever carries values from a
		// successful native call or earlier ones it did not overwrite.
		return new AwInputCompRegValue(Xreg, Yreg);
	}
	
	/**
	 * This function returns the total number of bytes read.
	 * @return AwInputBytesReadInfoValue
	 * @throws AwJ2kException
	 */
	public AwInputBytesReadInfoValue AwJ2kGetInputBytesReadInfo() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// The count comes back through setInputBytesReadInfo.
		int ret_val = this.AwJ2kGetInputBytesReadInfoNative(j2kObjectPtr);
		if(ret_val != 0){
			cleanupAwJ2kGetInputBytesReadInfo();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// The byte count is an int, so values up to Integer.MAX_VALUE can be reported.
		AwInputBytesReadInfoValue ret_obj = new AwInputBytesReadInfoValue(outputNumBytesRead);
		cleanupAwJ2kGetInputBytesReadInfo();
		return ret_obj;
	}
	
	/**
	 * This function returns the decoder status.
	 * @return AwInputDecoderStatusValue
	 * @throws AwJ2kException
	 */
	public AwInputDecoderStatusValue AwJ2kGetInputDecoderStatus() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// The status comes back through setOutputDecoderStatus, which, despite its name, serves
		// this input-side getter.
		int ret_val = this.AwJ2kGetInputDecoderStatusNative(j2kObjectPtr);
		if(ret_val != 0){
			cleanupAwJ2kGetInputDecoderStatus();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// Status codes are passed through unchanged; their meaning is defined by the native
		// library.
		AwInputDecoderStatusValue ret_obj = new AwInputDecoderStatusValue(outputDecoderStatus);
		cleanupAwJ2kGetInputDecoderStatus();
		return ret_obj;
	}
	
	/**
	 * This function returns the input J2K capabilities.
	 * @return capabilities
	 * @throws AwJ2kException
	 */
	public int AwJ2kGetInputJ2kCapabilitiesInfo() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// Capabilities are returned as a raw int and not reset; the bit meanings belong to the
		// native library.
		int ret_val = this.AwJ2kGetInputJ2kCapabilitiesInfoNative(j2kObjectPtr);
		if(ret_val != 0){
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		return capabilities;
	}
	
	/**
	 * This function returns the input J2K number of MCT collections.
	 * @param resolutionLevel
	 * @return num_collections
	 * @throws AwJ2kException
	 */
	public int AwJ2kGetInputJ2kMCTNumCollections(int resolutionLevel) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		int ret_val = this.AwJ2kGetInputJ2kMCTNumCollectionsNative(j2kObjectPtr, resolutionLevel);
		if(ret_val != 0){
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// Not reset after the call; a later failed call leaves this earlier value in place.
		return input_mct_num_collections;
	}
	
	/**
	 * This function sets the r-value used when decoding a JPEG 2000 image.
	 * @param rValue
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputJ2kRvalue(float rValue) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputJ2kRvalueNative(j2kObjectPtr, rValue);
		// r-value for decoding, passed as a float without range check.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the progression level to be decoded.
	 * @param progLevel
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputJ2kProgLevel(int progLevel) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputJ2kProgLevelNative(j2kObjectPtr, progLevel);
		// Progression level for decoding; out-of-range levels are reported by the native code.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets full or scaled resolution for decoding a J2K image.
	 * @param fullTransform
	 * @param resolution
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputJ2kResLevel(int fullTransform, int resolution) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputJ2kResLevelNative(j2kObjectPtr, fullTransform, resolution);
		// The full-transform flag comes before the level in both the Java and native argument
		// order.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the quality level to be decoded.
	 * @param qualityLevel
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputJ2kQualLevel(int qualityLevel) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputJ2kQualLevelNative(j2kObjectPtr, qualityLevel);
		// Quality level for decoding; passed through unchanged.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the number of color levels to be decoded.
	 * @param fullColorFlag
	 * @param numColorLevels
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputJ2kColorLevel(int fullColorFlag, int numColorLevels) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputJ2kColorLevelNative(j2kObjectPtr, fullColorFlag, numColorLevels);
		// The flag comes before the level count.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}

	/**
	 * This function sets the region to be decoded.
	 * @param x0RegionLevel
	 * @param y0RegionLevel
	 * @param x1RegionLevel
	 * @param y1RegionLevel
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputJ2kRegionLevel(int x0RegionLevel, int y0RegionLevel, int x1RegionLevel, int y1RegionLevel) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputJ2kRegionLevelNative(j2kObjectPtr, x0RegionLevel, y0RegionLevel, x1RegionLevel, y1RegionLevel);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets which channel is to be decoded.
	 * @param outputChannel
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputJ2kSelectedChannel(int outputChannel) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputJ2kSelectedChannelNative(j2kObjectPtr, outputChannel);
		// Selects one channel to decode; bounds are left to the native code.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets a range of channels to be decoded.
	 * @param channelStart
	 * @param numChannels
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputJ2kSelectedChannelRange(int channelStart, int numChannels) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputJ2kSelectedChannelRangeNative(j2kObjectPtr, channelStart, numChannels);
		// Selects numChannels channels starting at channelStart, e.g. 0 and 3 pick channels 0, 1
		// and 2.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets which tile is to be decoded.
	 * @param tileIndex
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputJ2kSelectedTile(int tileIndex) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputJ2kSelectedTileNative(j2kObjectPtr, tileIndex);
		// Tile indices are checked only by the native code.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the MCT resolution level for decoding.
	 * @param channel
	 * @param mctResolutionLevel
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputJ2kMCTResolutionLevel(int channel, int mctResolutionLevel) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputJ2kMCTResolutionLevelNative(j2kObjectPtr, channel, mctResolutionLevel);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function turns error handling on or off.
	 * @param ecEnable
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputJ2kErrorHandling(int ecEnable) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputJ2kErrorHandlingNative(j2kObjectPtr, ecEnable);
		// The int flag is passed through; the callback modes 0 and 1 at the top of this class are
		// the named values for it.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));		
	}
	
	/**
	 * This function sets the color profile options for a JP2 image.
	 * @param options
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetInputJp2ColorProfileOption(long options) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetInputJp2ColorProfileOptionNative(j2kObjectPtr, options);
		// The options are a long so bit flags wider than 32 bits can be passed.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));		
	}
	
	/**
	 * This function resets all input options to their default values.
	 * @throws AwJ2kException
	 */
	public void AwJ2kInputResetOptions() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kInputResetOptionsNative(j2kObjectPtr);
		// Resets input options only; output options are kept, unlike AwJ2kResetAllOptions.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function returns the number of metadata boxes from a JPX/JP2 file.
	 * @param metaType
	 * @return AwInputNumMetadataBoxesValue
	 * @throws AwJ2kException
	 */
	public AwInputNumMetadataBoxesValue AwJ2kGetInputJp2NumMetadataBoxes(int metaType) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kGetInputJp2NumMetadataBoxesNative(j2kObjectPtr, metaType);
		// Count comes back through setOutputNumMetadataBoxes and is zeroed on both paths.
		if(ret_val != 0){
			cleanupAwJ2kGetInputJp2NumMetadataBoxes();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// return the result
		AwInputNumMetadataBoxesValue ret_obj = new AwInputNumMetadataBoxesValue(metaType, outputNumMetadataBoxes);
		cleanupAwJ2kGetInputJp2NumMetadataBoxes();
		return ret_obj;
	}
	
	/**
	 * This function returns the EnumColorspace value from a JPX/JP2 file.
	 * @return AwInputEnumColorspaceValue
	 * @throws AwJ2kException
	 */
	public AwInputEnumColorspaceValue AwJ2kGetInputJp2EnumColorspace() throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kGetInputJp2EnumColorspaceNative(j2kObjectPtr);
		// Colorspace value comes back through setOutputEnumColorspace.
		if(ret_val != 0){
			cleanupAwJ2kGetInputJp2EnumColorspace();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// return the result
		AwInputEnumColorspaceValue ret_obj = new AwInputEnumColorspaceValue(outputColorspace);
		cleanupAwJ2kGetInputJp2EnumColorspace();
		return ret_obj;
	}
	
	/**
	 * This function retrieves the specified type of metadata box from a JPX/JP2
	 * file.
	 * @param metaType
	 * @param index
	 * @return AwInputMetadataBoxValue
	 * @throws AwJ2kException
	 */
	public AwInputMetadataBoxValue AwJ2kGetInputJp2MetadataBox(int metaType, int index) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kGetInputJp2MetadataBoxNative(j2kObjectPtr, metaType, index);
		// Metadata and UUID arrays come back through setOutputMetadataBox; both are nulled on both
		// paths.
		if(ret_val != 0){
			cleanupAwJ2kGetInputJp2MetadataBox();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// return the result
		AwInputMetadataBoxValue ret_obj = new AwInputMetadataBoxValue(metaType, index, outputMetadata, outputUuid);
		cleanupAwJ2kGetInputJp2MetadataBox();
		return ret_obj;
	}
	
	/**
	 * This function returns the UUID Info boxes from a JPX/JP2 file.
	 * @param num
	 * @return AwInputUUIDInfoBoxValue
	 * @throws AwJ2kException
	 */
	public AwInputUUIDInfoBoxValue AwJ2kGetInputJp2UUIDInfoBox(int num) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kGetInputJp2UUIDInfoBoxNative(j2kObjectPtr, num);
		// UUID data, count and URL come back through setOutputUUIDInfoBox.
		if(ret_val != 0){
			cleanupAwJ2kGetInputJp2UUIDInfoBox();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// return the result
		AwInputUUIDInfoBoxValue ret_obj = new AwInputUUIDInfoBoxValue(num, outputUUIDdata, outputNumUUIDs, outputURL);
		cleanupAwJ2kGetInputJp2UUIDInfoBox();
		return ret_obj;
	}
	
	/**
	 * This function returns the restricted ICC profile from a JP2 file.
	 * @return AwInputICCProfileValue
	 * @throws AwJ2kException
	 */
	public AwInputICCProfileValue AwJ2kGetInputJp2RestrictedICCProfile() throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kGetInputJp2RestrictedICCProfileNative(j2kObjectPtr);
		// The profile bytes come back through setOutputICCProfile.
		if(ret_val != 0){
			cleanupAwJ2kGetInputJp2RestrictedICCProfile();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// return the result
		AwInputICCProfileValue ret_obj = new AwInputICCProfileValue(outputICCdata);
		cleanupAwJ2kGetInputJp2RestrictedICCProfile();
		return ret_obj;
	}
	
	/* ---------------------------------------------------------------------*/
   /* OUTPUT FILE FUNCTIONS                                                */
   /* ---------------------------------------------------------------------*/
	
	/**
	 * AwJ2kSetOutputType sets the output file type.
	 * @param outFileType
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputType(int outFileType) throws AwJ2kException
	{
		// Output type must be set before AwJ2kGetOutputImage, which uses whatever type is set at
		// that moment.
		if (j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// File-type codes are passed through; an unknown code is reported only by the native
		// result.
		int ret_val = this.AwJ2kSetOutputTypeNative(j2kObjectPtr, outFileType);
		if (ret_val != 0) {
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
	}
	
	/**
	 * This function returns the output image as a byte array. The type of the
	 * output is determined by AwJ2kSetOutputType.
	 * @return AwOutputImageValue
	 * @throws AwJ2kException
	 */
	public AwOutputImageValue AwJ2kGetOutputImage() throws AwJ2kException
	{
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// The image bytes come back through setOutputImageData or setOutputImageGlbData, either of
		// which sets the length from the array itself.
		int ret_val = this.AwJ2kGetOutputImageNative(j2kObjectPtr);
		if(ret_val != 0){
			// Cleanup before the throw drops any buffer a failed call may have already delivered.
			cleanupAwJ2kGetOutputImage();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// return the result
		AwOutputImageValue ret_obj = new AwOutputImageValue(outputImageBuffer, outputImageBufferLength);
		// Nulling the field lets the array be freed once the caller drops the holder; this object
		// keeps no reference to it.
		cleanupAwJ2kGetOutputImage();
		return ret_obj;
	}
	
	/**
	 * This function returns the output image of a specified type. The image
	 * is located in an AwOutputImageValue.
	 * @param imageType
	 * @return AwOutputImageValue
	 * @throws AwJ2kException
	 */
	public AwOutputImageValue AwJ2kGetOutputImageType(int imageType) throws AwJ2kException
	{
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// Like AwJ2kGetOutputImage but the type comes from the argument, leaving the type set by
		// AwJ2kSetOutputType untouched.
		int ret_val = this.AwJ2kGetOutputImageTypeNative(j2kObjectPtr, imageType);
		if(ret_val != 0){
			// Same cleanup as the untyped getter: buffer nulled, length zeroed.
			cleanupAwJ2kGetOutputImageType();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// return the result
		AwOutputImageValue ret_obj = new AwOutputImageValue(outputImageBuffer, outputImageBufferLength);
		cleanupAwJ2kGetOutputImageType();
		return ret_obj;
	}
	
	/**
	 * This function returns the image as a RAW image with the number of rows,
	 * number of columns, number of channels, and number of bits per pixel.
	 * @param isInterleaved
	 * @return A AwOutputImageRawValue.
	 * @throws AwJ2kException
	 */
	public AwOutputImageRawValue AwJ2kGetOutputImageRaw(boolean isInterleaved) throws AwJ2kException
	{
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// The raw receivers set the buffer and the geometry fields together.
		int ret_val = this.AwJ2kGetOutputImageRawNative(j2kObjectPtr, isInterleaved);
		if(ret_val != 0){
			// Only the buffer and its length are cleared; the geometry fields keep their values.
			cleanupAwJ2kGetOutputImageRaw();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// return the result
		AwOutputImageRawValue ret_obj = new AwOutputImageRawValue(outputImageBuffer, outputImageBufferLength, numOutputImageRows, numOutputImageCols, numOutputChannels, numOutputBitsPerPixel);
		// The geometry fields are not cleared here, so AwJ2kGetOutputImageFileRaw and the info
		// getters share them with this call.
		cleanupAwJ2kGetOutputImageRaw();
		return ret_obj;
	}
	
	/**
	 * This function returns a downsampled output image in RAW format.
	 * @param isInterleaved
	 * @param downsampleLevel
	 * @return AwOutputImageRawValueEx
	 * @throws AwJ2kException
	 */
	public AwOutputImageRawValueEx AwJ2kGetDownsampledOutputImageRaw(boolean isInterleaved, int downsampleLevel)
			throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kGetOutputDownsampledImageRawNative(j2kObjectPtr, isInterleaved, downsampleLevel);
		// downsampleLevel is passed through; its range is checked only by the native code.
		if(ret_val != 0){
			// Shares the raw cleanup, which clears the byte buffer only.
			cleanupAwJ2kGetOutputImageRaw();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// return the result
		AwOutputImageRawValueEx ret_obj = new AwOutputImageRawValueEx(outputImageBuffer, outputImageBufferLength, numOutputImageRows, numOutputImageCols, numOutputChannels, numOutputBitsPerPixelStored);
		cleanupAwJ2kGetOutputImageRaw();
		return ret_obj;
	}
	
	/**
	 * This function returns the image as a RAW image.
	 * @param channel
	 * @param isInterleaved
	 * @return AwOutputImageRawValueEx
	 * @throws AwJ2kException
	 */
	public AwOutputImageRawValueEx AwJ2kGetOutputImageRawEx(int channel, boolean isInterleaved) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kGetOutputImageRawExNative(j2kObjectPtr, channel, isInterleaved);
		if(ret_val != 0){
			cleanupAwJ2kGetOutputImageRaw();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// return the result
		AwOutputImageRawValueEx ret_obj = new AwOutputImageRawValueEx(outputImageBuffer, outputImageBufferLength, numOutputImageRows, numOutputImageCols, numOutputChannels, numOutputBitsPerPixelStored);
		cleanupAwJ2kGetOutputImageRaw();
		return ret_obj;
	}
	
	/**
	 * This function returns the image as a RAW image of shorts.
	 * @param outputBits
	 * @param isInterleaved
	 * @return AwOutputImageRawShortValue
	 * @throws AwJ2kException
	 */
	public AwOutputImageRawShortValue AwJ2kGetOutputImageRawShort(int outputBits, boolean isInterleaved) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kGetOutputImageRawShortNative(j2kObjectPtr, outputBits, isInterleaved);
		// The short result arrives through setOutputImageRawShortData.
		if(ret_val != 0){
			cleanupAwJ2kGetOutputImageRaw();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// return the result
		AwOutputImageRawShortValue ret_obj = new AwOutputImageRawShortValue(outputImageShortBuffer, outputImageShortBufferLength, numOutputImageRows, numOutputImageCols, numOutputChannels, numOutputBitsPerPixelStored);
		// Clears the short buffer and its length.
		cleanupAwJ2kGetOutputImageRawShort();
		return ret_obj;
	}
	
	/**
	 * This function writes the reconstructed output image to a file.
	 * @param outputFileName
	 * @throws AwJ2kException
	 */
	public void AwJ2kGetOutputImageFile(String outputFileName) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kGetOutputImageFileNative(j2kObjectPtr, outputFileName);
		// The native code writes the file; nothing is returned to Java.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function writes the reconstructed output image to a file of the
	 * specified file type.
	 * @param outputFileName
	 * @param outputFileType
	 * @throws AwJ2kException
	 */
	public void AwJ2kGetOutputImageFileType(String outputFileName, int outputFileType) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kGetOutputImageFileTypeNative(j2kObjectPtr, outputFileName, outputFileType);
		// The file type argument overrides the type set by AwJ2kSetOutputType for this call only.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function writes the reconstructed output image to a file in RAW
	 * format.
	 * @param outputFileName
	 * @param isInterleaved
	 * @return AwOutputImageFileRawValue
	 * @throws AwJ2kException
	 */
	public AwOutputImageFileRawValue AwJ2kGetOutputImageFileRaw(String outputFileName, boolean isInterleaved) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kGetOutputImageFileRawNative(j2kObjectPtr, outputFileName, isInterleaved);
		// Only the geometry comes back, through setOutputImageRawFile; no buffer is touched.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		
		// These geometry fields are not reset afterwards and are shared with the raw output
		// getters.
		return new AwOutputImageFileRawValue(numOutputImageRows, numOutputImageCols, numOutputChannels, numOutputBitsPerPixel);
	}
	
	/**
	 * This function passes the output image data to the given callback.
	 * @param callback
	 * @throws AwJ2kException
	 */
	public void AwJ2kGetOutputImageByCallback(AwJ2kImageCallback callback) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// store the callback that receives the image data
		j2kImageCallback = callback;
		
		// call the native method
		int ret_val = this.AwJ2kGetOutputImageByCallbackNative(j2kObjectPtr);
		// The callback stays stored after the call, and CallImageCallback uses it for every image
		// buffer the native code delivers during this call.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function returns a J2K tile part together with the encoder status.
	 * @return AwOutputImageJ2kTilePartValue
	 * @throws AwJ2kException
	 */
	public AwOutputImageJ2kTilePartValue AwJ2kGetOutputImageJ2kTilePart() throws AwJ2kException
	{
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// The tile-part bytes and encoder status come back through the image-data and
		// setOutputEncoderStatus receivers.
		int ret_val = this.AwJ2kGetOutputImageJ2kTilePartNative(j2kObjectPtr);
		if(ret_val != 0){
			// Resets the encoder status along with the buffer, so AwJ2kGetOutputJ2kEncoderStatus
			// reads 0 afterwards unless it refills it.
			cleanupAwJ2kGetOutputImageJ2kTilePart();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// return the result
		AwOutputImageJ2kTilePartValue ret_obj = new AwOutputImageJ2kTilePartValue(outputImageBuffer, outputImageBufferLength, outputEncoderStatus);
		// Zeroes outputEncoderStatus as well as the buffer after the holder is built.
		cleanupAwJ2kGetOutputImageJ2kTilePart();
		return ret_obj;
	}
	
	/**
	 * This function sets the J2K bitrate.
	 * @param numBitsPerPixel
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kBitrate(float numBitsPerPixel) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kBitrateNative(j2kObjectPtr, numBitsPerPixel);
		// Bitrate is bits per output pixel, e.g. 1.0 for a 512x512 image gives about 32768 bytes.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the J2K compression ratio.
	 * @param compressionRatio
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kRatio(float compressionRatio) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kRatioNative(j2kObjectPtr, compressionRatio);
		// Ratio of input to output size, e.g. 10.0 turns a 786432-byte image into about 78643
		// bytes.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * Sets a target compressed size in bytes instead of a ratio or bitrate.
	 */
	public void AwJ2kSetOutputJ2kFileSize(int fileSize) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kFileSizeNative(j2kObjectPtr, fileSize);
		// File size is an int, so targets above Integer.MAX_VALUE bytes cannot be given here.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * Sets a target PSNR for the whole image, passed as a float without range check.
	 */
	public void AwJ2kSetOutputJ2kPsnr(float psnr) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");

		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kPsnrNative(j2kObjectPtr, psnr);
		// Out-of-range PSNR is reported only by the native result.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * Sets a rate-distortion slope target as a float, passed through.
	 */
	public void AwJ2kSetOutputJ2kRDSlope(float rdslope) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");

		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kRDSlopeNative(j2kObjectPtr, rdslope);
		// Slope values are passed without check; errors come from the native code.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the J2K quality tolerance.
	 * @param tolerance
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kTolerance(float tolerance) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kToleranceNative(j2kObjectPtr, tolerance);
		// Tolerance is passed as a float; its units belong to the native library.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the color transform method.
	 * @param colorTransform
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kColorXform(int colorTransform) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kColorXformNative(j2kObjectPtr, colorTransform);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));		
	}
	
	/**
	 * AwJ2kSetOutputJ2kColorXform sets the color transform method.
	 * @param colType
	 * @param colorTransform
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kColorXform(int colType, int colorTransform) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kColorXformExNative(j2kObjectPtr, colType, colorTransform);
		// Two-argument overload calls the Ex native.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kProgOrder sets the J2K progression order.
	 * @param progressionOrder
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kProgOrder(int progressionOrder) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kProgOrderNative(j2kObjectPtr, progressionOrder);
		// Progression-order codes are passed through unchecked.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));		
	}

	/**
	 * AwJ2kSetOutputJ2kTileSize sets the J2K tile size used for compression.
	 * @param widthTile
	 * @param heightTile
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kTileSize(int widthTile, int heightTile) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kTileSizeNative(j2kObjectPtr, widthTile, heightTile);
		// Width comes before height here and at the native call.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kAddCommentBinary adds a binary comment marker segment
	 * to a J2K file.
	 * @param comment
	 * @param comment_length
	 * @param comment_location
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kAddCommentBinary(byte[] comment, int comment_length, int comment_location) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		// the buffer length argument is passed as zero
		int ret_val = this.AwJ2kSetOutputJ2kAddCommentBinaryNative(j2kObjectPtr, comment, 0, comment_length, comment_location);
		// The buffer length goes to native as 0 no matter how long comment is, so the native code
		// works from comment_length and the array itself.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kAddComment adds a comment marker segment to a J2K
	 * file.
	 * @param comment
	 * @param comment_length
	 * @param comment_location
	 * @param comment_type
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kAddComment(String comment, int comment_length, int comment_location, int comment_type) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kAddCommentNative(j2kObjectPtr, comment, comment_length, comment_location, comment_type);
		// The comment is passed as a Java String together with a separate length, which is not
		// compared with comment.length() here.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kImageOffset sets the J2K image offset.
	 * @param xImageOffset
	 * @param yImageOffset
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kImageOffset(int xImageOffset, int yImageOffset) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kImageOffsetNative(j2kObjectPtr, xImageOffset, yImageOffset);
		// Image offset, x before y.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kTileOffset sets the J2K tile offset.
	 * @param xTileOffset
	 * @param yTileOffset
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kTileOffset(int xTileOffset, int yTileOffset) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kTileOffsetNative(j2kObjectPtr, xTileOffset, yTileOffset);
		// Tile offset, x before y.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the optional J2K error resilience options.
	 * @param sop_marker
	 * @param eph_marker
	 * @param segmentation_symbols
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kErrorRes(int sop_marker, int eph_marker, int segmentation_symbols) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kErrorResNative(j2kObjectPtr, sop_marker, eph_marker, segmentation_symbols);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the optional J2K extended error resilience options.
	 * @param jp2_error_callback_on
	 * @param jp2_write_read_norms
	 * @param jp2_norm_recording_period
	 * @param jp2_norm_recording_rate
	 * @param jp2_norm_recording_limit
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kErrorResEx(int jp2_error_callback_on, int jp2_write_read_norms, int jp2_norm_recording_period, int jp2_norm_recording_rate, int jp2_norm_recording_limit) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kErrorResExNative(j2kObjectPtr, jp2_error_callback_on, jp2_write_read_norms, jp2_norm_recording_period, jp2_norm_recording_rate, jp2_norm_recording_limit);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kXform sets the wavelet transform options.
	 * @param xformType
	 * @param numXformLevels
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kXform(int xformType, int numXformLevels) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kXformNative(j2kObjectPtr, xformType, numXformLevels);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kXformEx sets the J2K XForm method. 
	 * @param xformType
	 * @param numXformLevels
	 * @param fullXform
	 * @param mctMiddle
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kXformEx(int xformType, int numXformLevels, int fullXform, int mctMiddle) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kXformExNative(j2kObjectPtr, xformType, numXformLevels, fullXform, mctMiddle);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kLayers sets the number of quality layers.
	 * @param numLayers
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kLayers(int numLayers) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kLayersNative(j2kObjectPtr, numLayers);
		// Number of quality layers, used by the per-layer setters below.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kLayerBitrate sets the bitrate (bits per pixel) for a layer.
	 * @param numLayers
	 * @param lbitsPerPixel
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kLayerBitrate(int numLayers, float lbitsPerPixel) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kLayerBitrateNative(j2kObjectPtr, numLayers, lbitsPerPixel);
		// numLayers is passed as the layer argument to the native call.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kLayerBitrateEx sets the bitrate (bits per pixel) for a layer.
	 * @param fullTransform
	 * @param numLayers
	 * @param lbitsPerPixel
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kLayerBitrateEx(int fullTransform, int numLayers, float lbitsPerPixel) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kLayerBitrateExNative(j2kObjectPtr, fullTransform, numLayers, lbitsPerPixel);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the compression ratio for a quality layer.
	 * @param numLayers
	 * @param layerRatio
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kLayerRatio(int numLayers, float layerRatio) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kLayerRatioNative(j2kObjectPtr, numLayers, layerRatio);
		// The ratio applies to the layer given in numLayers.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the compression ratio for a quality layer.
	 * @param fullTransform
	 * @param numLayers
	 * @param layerRatio
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kLayerRatioEx(int fullTransform, int numLayers, float layerRatio) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kLayerRatioExNative(j2kObjectPtr, fullTransform, numLayers, layerRatio);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the size of a layer in bytes.
	 * @param numLayers
	 * @param lbytes
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kLayerSize(int numLayers, int lbytes) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kLayerSizeNative(j2kObjectPtr, numLayers, lbytes);
		// Layer size in bytes, as an int.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the size of a layer in bytes.
	 * @param fullTransform
	 * @param numLayers
	 * @param lbytes
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kLayerSizeEx(int fullTransform, int numLayers, int lbytes) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kLayerSizeExNative(j2kObjectPtr, fullTransform, numLayers, lbytes);
		// fullTransform comes first at the native call, as the Java order shows.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	/**
	 * The two-argument form only forwards to AwJ2kSetOutputJ2kLayerSize and never passes a
	 * full-transform flag.
	 */
	public void AwJ2kSetOutputJ2kLayerSizeEx(int numLayers, int lbytes) throws AwJ2kException
	{
		// Forwarding keeps the null-handle check and error path of the target method.
		AwJ2kSetOutputJ2kLayerSize(numLayers, lbytes);
	}

	/**
	 * This function sets the PSNR for a layer.
	 * @param layerIndex
	 * @param psnrValue
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kLayerPsnr(int layerIndex, float psnrValue) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kLayerPsnrNative(j2kObjectPtr, layerIndex, psnrValue);
		// PSNR per layer, float, no range check here.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the PSNR for a layer of a color component.
	 * @param colComp
	 * @param layerIndex
	 * @param psnrValue
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kLayerPsnrEx(int colComp, int layerIndex, float psnrValue) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kLayerPsnrExNative(j2kObjectPtr, colComp, layerIndex, psnrValue);
		// Component first, then layer, then PSNR.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kLayerRDSlope sets the RD Slope per layer.
	 * @param layerIndex
	 * @param rdslopeValue
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kLayerRDSlope(int layerIndex, float rdslopeValue) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");

		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kLayerRDSlopeNative(j2kObjectPtr, layerIndex, rdslopeValue);
		// Slope per layer as a float.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kLayerRDSlopeEx sets the RD Slope per layer of a color component.
	 * @param colComp
	 * @param layerIndex
	 * @param rdslopeValue
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kLayerRDSlopeEx(int colComp, int layerIndex, float rdslopeValue) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");

		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kLayerRDSlopeExNative(j2kObjectPtr, colComp, layerIndex, rdslopeValue);
		// Component first, then layer, then slope.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * Same-signature alias of AwJ2kSetOutputJ2kLayerRDSlopeEx; both names reach the same code.
	 */
	public void AwJ2kSetOutputJ2kLayeRDSlopeEx(int colComp, int layerIndex, float rdslopeValue) throws AwJ2kException
	{
		// Forwards without changing arguments.
		AwJ2kSetOutputJ2kLayerRDSlopeEx(colComp, layerIndex, rdslopeValue);
	}
	
	/**
	 * AwJ2kGetOutputJ2kLayerRDSlope gets the J2K layer RD Slope used in compression.
	 * @param layer
	 * @return RD slope
	 * @throws AwJ2kException
	 */
	public float AwJ2kGetOutputJ2kLayerRDSlope(int layer) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// The slope comes back through setOutputLayerRDSlope and is not reset afterwards.
		int ret_val = this.AwJ2kGetOutputJ2kLayerRDSlopeNative(j2kObjectPtr, layer);
		if(ret_val != 0){
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// Returns the last slope written, which is the one from this call when it succeeded.
		return outputLayerRDSlope;
	}
	
	/**
	 * This function defines the quantization values per channel.
	 * @param channel
	 * @param quantizer
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kChanQuant(int channel, int quantizer) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kChanQuantNative(j2kObjectPtr, channel, quantizer);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function defines the quantization values per channel.
	 * @param colComp
	 * @param channel
	 * @param quantizer
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kChanQuantEx(int colComp, int channel, int quantizer) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kChanQuantExNative(j2kObjectPtr, colComp, channel, quantizer);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the quantization method.
	 * @param quantizer
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kQuantOptions(int quantizer) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kQuantOptionsNative(j2kObjectPtr, quantizer);
		// Quantization method code, passed through.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the quantization bin-width scale.
	 * @param binwidthScale
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kQuantBinwidthScale(float binwidthScale) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kQuantBinwidthScaleNative(j2kObjectPtr, binwidthScale);
		// The single float goes straight to the native bin-width scale.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the quantization bin-width scale.
	 * @param subbandLevel
	 * @param orientation
	 * @param binwidthScale
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kQuantBinwidthScale(int subbandLevel, int orientation, float binwidthScale) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kQuantBinwidthScaleExNative(j2kObjectPtr, subbandLevel, orientation, binwidthScale);
		// Overload by arity: with three arguments it calls the Ex native.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the number of guard bits.
	 * @param numGuardBits
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kGuardBits(int numGuardBits) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kGuardBitsNative(j2kObjectPtr, numGuardBits);
		// Guard bit count, passed through.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}

	/**
	 * This function sets the number of guard bits.
	 * @param subbandLevel
	 * @param orientation
	 * @param numGuardBits
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kGuardBitsEx(int subbandLevel, int orientation, int numGuardBits) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kGuardBitsExNative(j2kObjectPtr, subbandLevel, orientation, numGuardBits);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}

	/**
	 * AwJ2kSetOutputJ2kPrecinctSize sets J2K precinct sizes for a channel.
	 * @param channel
	 * @param resolutionLevel
	 * @param precinctWidth
	 * @param precinctHeight
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kPrecinctSize(int channel, int resolutionLevel, int precinctWidth, int precinctHeight) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kChanPrecSizeNative(j2kObjectPtr, channel, resolutionLevel, precinctWidth, precinctHeight);
		// Calls the ChanPrecSize native, whose parameters match the Java order.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kChanPrecSizeEx sets J2K precinct sizes.
	 * @param channel
	 * @param subbandLevel
	 * @param orientation
	 * @param precinctWidth
	 * @param precinctHeight
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kChanPrecSizeEx(int channel, int subbandLevel, int orientation, int precinctWidth, int precinctHeight) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kPrecinctSizeExNative(j2kObjectPtr, channel, subbandLevel, orientation, precinctWidth, precinctHeight);
		// Calls the PrecinctSizeEx native, all five values in Java order.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the codeblock size.
	 * @param widthCodeblock
	 * @param heightCodeblock
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kCblockSize(int widthCodeblock, int heightCodeblock) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kCblockSizeNative(j2kObjectPtr, widthCodeblock, heightCodeblock);
		// Width first, then height.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the codeblock size.
	 * @param fullTransform
	 * @param component
	 * @param widthCodeblock
	 * @param heightCodeblock
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kCblockSizeEx(int fullTransform, int component, int widthCodeblock, int heightCodeblock) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kCblockSizeExNative(j2kObjectPtr, fullTransform, component, widthCodeblock, heightCodeblock);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the arithmetic coder options.
	 * @param useSOP
	 * @param useEPH
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kArithCodingOpt(int useSOP, int useEPH) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kArithCodingOptNative(j2kObjectPtr, useSOP, useEPH);
		// SOP then EPH flags.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the extended arithmetic coder options.
	 * @param useSymSeg
	 * @param useTermAll
	 * @param useVCausal
	 * @param useResetCtxt
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kArithCodingOptEx(int useSymSeg, int useTermAll, int useVCausal, int useResetCtxt) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kArithCodingOptExNative(j2kObjectPtr, useSymSeg, useTermAll, useVCausal, useResetCtxt);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kCodingStyle sets the J2K coding style.
	 * @param codingStyle
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kCodingStyle(int codingStyle) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kCodingStyleNative(j2kObjectPtr, codingStyle);
		// Coding style code, passed through.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}	
	
	/**
	 * Predicted offset given in bytes.
	 */
	public void AwJ2kSetOutputJ2kPredOffset(int predOffsetBytes) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kPredOffsetNative(j2kObjectPtr, predOffsetBytes);
		// Passed through unchecked.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * Per-channel predicted offset, given in coding passes rather than bytes.
	 */
	public void AwJ2kSetOutputJ2kPredOffsetEx(int channel, int predOffsetPasses) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kPredOffsetExNative(j2kObjectPtr, channel, predOffsetPasses);
		// Errors come only from the native result.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kCompReg sets Xreg and Yreg for a selected component.
	 * @param channel
	 * @param xReg
	 * @param yReg
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kCompReg(int channel, int xReg, int yReg) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kCompRegNative(j2kObjectPtr, channel, xReg, yReg);
		// Xreg and Yreg per channel, the values AwJ2kGetInputCompRegInfo reads on decode.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function enables the tile table of contents.
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kTileToc() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kTileTocNative(j2kObjectPtr);
		// Takes no arguments; it only switches the tile table on.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function enables the tile data table of contents.
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kTileDataToc() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kTileDataTocNative(j2kObjectPtr);
		// No-argument form; the Ex form allows choosing whether and how to write it.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the tile data table of contents options.
	 * @param writeToc
	 * @param tocType
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kTileDataTocEx(int writeToc, boolean tocType) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kTileDataTocExNative(j2kObjectPtr, writeToc, tocType);
		// writeToc and tocType are passed unchanged.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the tile partition depth.
	 * @param depth
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kTilePartitionDepth(int depth) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kTilePartitionDepthNative(j2kObjectPtr, depth);
		// Partition depth is passed through.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function clears the comments set with AwJ2kSetOutputJ2kAddComment.
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kClearComnts() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kClearComntsNative(j2kObjectPtr);
		// Removes earlier comments so later additions start from an empty list.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}

	/**
	 * This function returns the estimated PSNR for a layer.
	 * @param layer
	 * @return AwInputPsnrValue
	 * @throws AwJ2kException
	 */
	public AwInputPsnrValue AwJ2kGetOutputJ2kLayerPsnrEstimate(int layer) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kGetOutputJ2kLayerPsnrEstimateNative(j2kObjectPtr, layer);
		// The estimate comes back through setOutputPsnr.
		if(ret_val != 0){
			cleanupAwJ2kGetOutputJ2kLayerPsnrEstimate();
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		
		// return the result
		AwInputPsnrValue ret_obj = new AwInputPsnrValue(layer, outputPsnr);
		cleanupAwJ2kGetOutputJ2kLayerPsnrEstimate();
		return ret_obj;
	}
	
	/**
	 * This function returns the encoder status.
	 * @return outputEncoderStatus
	 * @throws AwJ2kException
	 */
	public int AwJ2kGetOutputJ2kEncoderStatus() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kGetOutputJ2kEncoderStatusNative(j2kObjectPtr);
		// The status comes back through setOutputEncoderStatus and, unlike in the tile-part
		// getter, is not reset here.
		if(ret_val != 0){
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
		}
		// The same field is zeroed by the tile-part getter's cleanup, so reading it right after a
		// tile part gives 0.
		return outputEncoderStatus;
	}
	
	/**
	 * This function specifies the header options for the output codestream.
	 * @param mainHeaderOnly
	 * @param bLimitedLL
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kHeaderOption(boolean mainHeaderOnly, boolean bLimitedLL) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kHeaderOptionNative(j2kObjectPtr, mainHeaderOnly, bLimitedLL);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets a transform weight used for encoding.
	 * @param subbandLevel
	 * @param orientation
	 * @param channel
	 * @param layer
	 * @param weight
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kTransformWeight(int subbandLevel, int orientation, int channel, int layer, float weight) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kTransformWeightNative(j2kObjectPtr, subbandLevel, orientation, channel, layer, weight);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}

	/**
	 * This function resets all of the output options to their default
	 * values.
	 * @throws AwJ2kException
	 */
	public void AwJ2kOutputResetOptions() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kOutputResetOptionsNative(j2kObjectPtr);
		// Resets output options only; input options remain.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kLambda sets the J2K lambda value.
	 * @param renderingLambda
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kLambda(float renderingLambda) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kLambdaNative(j2kObjectPtr, renderingLambda);
		// Lambda passed as a float without check.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function specifies the region of interest (ROI) from image data.
	 * @param inROIBuf
	 * @param buf_length
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kRoiFromImage(byte[] inROIBuf, int buf_length) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kRoiFromImageNative(j2kObjectPtr, inROIBuf, buf_length);
		// The length is passed apart from the array and not checked here.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function specifies the region of interest (ROI) from image data
	 * of the given type.
	 * @param inROIBuf
	 * @param buf_length
	 * @param inROIFileType
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kRoiFromImageType(byte[] inROIBuf, int buf_length, int inROIFileType) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kRoiFromImageTypeNative(j2kObjectPtr, inROIBuf, buf_length, inROIFileType);
		// As above, with an explicit ROI image type.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function specifies the region of interest (ROI) from RAW image data.
	 * @param inROIBuf
	 * @param height
	 * @param width
	 * @param inROIFileDepth
	 * @param bInterleaved
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kRoiFromImageRaw(byte[] inROIBuf, int height, int width, int inROIFileDepth, boolean bInterleaved) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kRoiFromImageRawNative(j2kObjectPtr, inROIBuf, height, width, inROIFileDepth, bInterleaved);
		// height comes before width here and at the native call.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the file name of an image where the ROI data is present.
	 * @param inROIFileName
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kRoiFromFile(String inROIFileName) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kRoiFromFileNative(j2kObjectPtr, inROIFileName);
		// Only a file name; format detection is left to the native code.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the file name of a RAW image where the ROI data is present.
	 * @param inROIFileName
	 * @param inROINumRows
	 * @param inROINumCols
	 * @param inROINumBpp
	 * @param bInterleaved
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kRoiFromFileRaw(String inROIFileName, int inROINumRows, int inROINumCols, int inROINumBpp, boolean bInterleaved) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kRoiFromFileRawNative(j2kObjectPtr, inROIFileName, inROINumRows, inROINumCols, inROINumBpp, bInterleaved);
		// Rows, cols, bpp and interleave, passed in that order.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function adds an ROI shape with the given type, position, width
	 * and height.
	 * @param shapeType
	 * @param inROIx
	 * @param inROIy
	 * @param inROIWidth
	 * @param inROIHeight
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kRoiAddShape(int shapeType, int inROIx, int inROIy, int inROIWidth, int inROIHeight) throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kRoiAddShapeNative(j2kObjectPtr, shapeType, inROIx, inROIy, inROIWidth, inROIHeight);
		// Shape type then corner x, y, width and height.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function clears the region of interest (ROI).
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kClearRoi() throws AwJ2kException{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kClearRoiNative(j2kObjectPtr);
		// Clears every ROI added before.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the enum colorspace value of the output.
	 * @param enumCs
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputEnumColorspace(int enumCs) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputEnumColorspaceNative(j2kObjectPtr, enumCs);
		// Colorspace code passed through.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the restricted ICC profile of the output.
	 * @param iccProfile
	 * @param profileLen
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJp2RestrictedICCProfile(byte[] iccProfile, int profileLen) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJp2RestrictedICCProfileNative(j2kObjectPtr, iccProfile, profileLen);
		// profileLen is not checked against iccProfile.length here.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function adds a metadata box to a JP2 file.
	 * @param selectMetaType
	 * @param metaData
	 * @param metaDataLen
	 * @param uuidTrans
	 * @param jp2_meta_uuid_trans_len
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJp2AddMetadataBox(int selectMetaType, byte[] metaData, int metaDataLen, byte[] uuidTrans, int jp2_meta_uuid_trans_len) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJp2AddMetadataBoxNative(j2kObjectPtr, selectMetaType, metaData, metaDataLen, uuidTrans, jp2_meta_uuid_trans_len);
		// Both lengths are passed apart from their arrays and not checked here.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function adds a metadata box given as a string to a JP2 file.
	 * @param selectMetaType
	 * @param metaData
	 * @param metaDataLen
	 * @param uuidTrans
	 * @param jp2_meta_uuid_trans_len
	 * @throws AwJ2kException
	 * @throws UnsupportedEncodingException
	 */
	public void AwJ2kSetOutputJp2AddMetadataBox(int selectMetaType, String metaData, int metaDataLen, byte[] uuidTrans, int jp2_meta_uuid_trans_len) throws AwJ2kException, UnsupportedEncodingException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// the UTF-8 bytes of metaData are passed with their own length; metaDataLen is not used
		byte[] metaDataStr = metaData.getBytes("UTF-8");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJp2AddMetadataBoxNative(j2kObjectPtr, selectMetaType, metaDataStr, metaDataStr.length, uuidTrans, jp2_meta_uuid_trans_len);
		// Uses the UTF-8 byte count, e.g. "é" is 2 bytes though metaData.length() is 1.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function writes a UUID with URL to the UUID info box.
	 * @param uuid
	 * @param uuidLength
	 * @param url
	 * @param numUuids
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJp2AddUUIDInfoBox(byte[] uuid, int uuidLength, String url, int numUuids) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJp2AddUUIDInfoBoxNative(j2kObjectPtr, uuid, uuidLength, url, numUuids);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * This function sets the DICOM output style.
	 * @param dcmStyle
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputDcmStyle(int dcmStyle) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputDcmStyleNative(j2kObjectPtr, dcmStyle);
		// DICOM style code, passed through.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * Sets the JPIP URL string for DICOM output.
	 */
	public void AwJ2kSetOutputDcmJpipUrl(String jpipUrl) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputDcmJpipUrlNative(j2kObjectPtr, jpipUrl);
		// The URL is passed as a Java String without check.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}

	/**
	 * This function sets the JPEG output options.
	 * @param jpegQualityLevel
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJpegOptions(int jpegQualityLevel) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJpegOptionsNative(j2kObjectPtr, jpegQualityLevel);
		// JPEG quality, passed through.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputComGeometryRotation sets the geometry rotation of the output image.
	 * @param numQuarterTurns
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputComGeometryRotation(int numQuarterTurns) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputComGeometryRotationNative(j2kObjectPtr, numQuarterTurns);
		// Counted in quarter turns, e.g. 1 for 90 degrees.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputRawEndianness sets the output raw file endianness.
	 * @param rawEndianness
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputRawEndianness(int rawEndianness) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputRawEndiannessNative(j2kObjectPtr, rawEndianness);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}

	/**
	 * AwJ2kSetOutputComImageSize sets the output image size.
	 * @param imageWidth
	 * @param imageHeight
	 * @param aspectRatioMode
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputComImageSize(long imageWidth, long imageHeight, int aspectRatioMode) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputComImageSizeNative(j2kObjectPtr, imageWidth, imageHeight, aspectRatioMode);
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputComPaddingValue sets the pad value for a channel.
	 * @param channel
	 * @param padValue
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputComPaddingValue(int channel, long padValue) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputComPaddingValueNative(j2kObjectPtr, channel, padValue);
		// Pad value is a long so values beyond the int range can be given.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputComPaddingLocation sets the padding location for a channel.
	 * @param channel
	 * @param location
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputComPaddingLocation(int channel, int location) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputComPaddingLocationNative(j2kObjectPtr, channel, location);
		// Padding location code per channel.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputComBitDepth sets the output bit depth for a channel.
	 * @param channel
	 * @param bitDepth
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputComBitDepth(int channel, int bitDepth) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputComBitDepthNative(j2kObjectPtr, channel, bitDepth);
		// Bit depth per channel, passed through.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputComBitDepthScalingParameters sets the output bit depth
	 * together with the scale and offset for a channel.
	 * @param channel
	 * @param bitDepth
	 * @param scale
	 * @param offset
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputComBitDepthScalingParameters(int channel, int bitDepth, float scale, float offset) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputComBitDepthScalingParametersNative(j2kObjectPtr, channel, bitDepth, scale, offset);
		// Scale and offset are floats applied per channel by the native code.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}
	
	/**
	 * AwJ2kSetOutputJ2kWaveletMct turns the wavelet-domain color transform
	 * (MCT) on or off for a component and subband level.
	 * @param component
	 * @param subbandTreeLevel
	 * @param onOff
	 * @throws AwJ2kException
	 */
	public void AwJ2kSetOutputJ2kWaveletMct(int component, int subbandTreeLevel, int onOff) throws AwJ2kException
	{
		// check whether the pointer is null or not
		if(j2kObjectPtr == 0)
			throw new AwJ2kException("Sorry, the j2k object is invalid");
		
		// call the native method
		int ret_val = this.AwJ2kSetOutputJ2kWaveletMctNative(j2kObjectPtr, component, subbandTreeLevel, onOff);
		// onOff is passed as an int flag.
		if(ret_val != 0)
			throw new AwJ2kException(AwJ2kErrorInterpreter.getErrorInterpretation(ret_val));
	}

	/* ---------------------------------------------------------------------*/
   /* OUTPUT GLOBAL FUNCTIONS                                              */
   /* ---------------------------------------------------------------------*/

	/**
	 * This function does nothing.
	 * @param global_data
	 * @throws AwJ2kException
	 */
	public void AwJ2kDestroyGlobalByteData(byte[] global_data) throws AwJ2kException
	{
	}
	
	/**
	 * AwJ2kGetOutputImageGlb is the same as AwJ2kGetOutputImage.
	 * @return AwOutputImageValue
	 * @throws AwJ2kException
	 */
	public AwOutputImageValue AwJ2kGetOutputImageGlb() throws AwJ2kException{
		// Forwards to AwJ2kGetOutputImage, so the Glb native method is never called from here.
		return this.AwJ2kGetOutputImage();	
	}
	
	/**
	 * AwJ2kGetOutputImageTypeGlb is the same as AwJ2kGetOutputImageType.
	 * @param outputImageType
	 * @return AwOutputImageValue
	 * @throws AwJ2kException
	 */
	public AwOutputImageValue AwJ2kGetOutputImageTypeGlb(int outputImageType) throws AwJ2kException
	{
		// Forwards to AwJ2kGetOutputImageType.
		return this.AwJ2kGetOutputImageType(outputImageType);
	}
	
	/**
	 * AwJ2kGetOutputImageRawGlb is the same as AwJ2kGetOutputImageRaw.
	 * @param isInterleaved
	 * @return AwOutputImageRawValue
	 * @throws AwJ2kException
	 */
	public AwOutputImageRawValue AwJ2kGetOutputImageRawGlb(boolean isInterleaved) throws AwJ2kException{
		// Forwards to AwJ2kGetOutputImageRaw.
		return this.AwJ2kGetOutputImageRaw(isInterleaved);	
	}
	
	/**
	 * This function enables or disables the error protection mode.
	 * @param bEnable
	 */
	public static void AwJ2kEnableErrorProtectionMode(boolean bEnable){
		// Static and takes no handle, so it affects native behaviour apart from any single AwJ2k
		// object; it loads the libraries itself, as it may come before any object is built.
		init_jni_libraries();
		AwJ2kEnableErrorProtection(bEnable);
	}
	
	/* ---------------------------------------------------------------------*/
   /* PRIVATE FUNCTIONS                                                    */
   /* ---------------------------------------------------------------------*/
	/**
	 * cleanup memory allocation for AwJ2kGetLibraryVersion.
	 */
	private void cleanupAwJ2kGetLibraryVersion()
	{
		// Dropping the array reference leaves it to the holder the caller was given.
		outputLibraryVersionData = null;
		outputLibraryVersionId = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetOutputImage.
	 */
	private void cleanupAwJ2kGetOutputImage()
	{
		// These cleanup methods only reset Java fields; no native memory is freed here.
		outputImageBuffer = null;
		outputImageBufferLength = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetOutputImageJ2kTilePart.
	 */
	private void cleanupAwJ2kGetOutputImageJ2kTilePart()
	{
		// Zeroes the encoder status as well, which the plain image cleanup does not.
		outputImageBuffer = null;
		outputImageBufferLength = 0;
		outputEncoderStatus = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetOutputImageType.
	 */
	private void cleanupAwJ2kGetOutputImageType()
	{
		// Same fields as the plain image cleanup.
		outputImageBuffer = null;
		outputImageBufferLength = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetOutputImageRaw.
	 */
	private void cleanupAwJ2kGetOutputImageRaw()
	{
		// Clears only the byte buffer; the raw geometry fields keep their values.
		outputImageBuffer = null;
		outputImageBufferLength = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetOutputImageRawShort.
	 */
	private void cleanupAwJ2kGetOutputImageRawShort()
	{
		// Clears only the short buffer.
		outputImageShortBuffer = null;
		outputImageShortBufferLength = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetInputImageInfo.
	 */
	private void cleanupAwJ2kGetInputImageInfo()
	{
		// These fields are shared with the raw output getters, so this also clears their geometry.
		numOutputImageRows = 0;
		numOutputImageCols = 0;
		numOutputChannels = 0;
		numOutputBitsPerPixel = 0;		
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetProgressionInfo.
	 */
	private void cleanupAwJ2kGetProgressionInfo()
	{
		outputProgressionOrder = 0;
		outputNumProgLevels = 0;
		outputNumTransformLevels = 0;
		outputNumLayers = 0;
		// numOutputChannels is shared too, so this clears the channel count of earlier raw or info
		// reads.
		numOutputChannels = 0;
		outputNumPrecincts = 0;
		outputProgAvailable = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetInputCommentsInfo.
	 */
	private void cleanupAwJ2kGetInputCommentsInfo()
	{
		// Clears all four comment fields.
		outputCommentBuffer = null;
		outputCommentLength = 0;
		outputCommentType = 0;
		outputCommentLocation = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetInputTileInfo.
	 */
	private void cleanupAwJ2kGetInputTileInfo()
	{
		// Clears all six tile fields.
		outputTileOffsetX = 0;
		outputTileOffsetY = 0;
		outputNumTileCols = 0;
		outputNumTileRows = 0;
		outputImageOffsetX = 0;
		outputImageOffsetY = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetInputSelectedTileGeomInfo.
	 */
	private void cleanupAwJ2kGetInputSelectedTileGeomInfo()
	{
		// Leaves the image offsets untouched.
		outputTileOffsetX = 0;
		outputTileOffsetY = 0;
		outputNumTileCols = 0;
		outputNumTileRows = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetInputBytesReadInfo.
	 */
	private void cleanupAwJ2kGetInputBytesReadInfo()
	{
		// Resets the byte count.
		outputNumBytesRead = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetInputNumCommentsInfo.
	 */
	private void cleanupAwJ2kGetInputNumCommentsInfo()
	{
		// Resets the comment count.
		outputNumComments = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetProgByteCountInfo.
	 */
	private void cleanupAwJ2kGetProgByteCountInfo()
	{
		// Resets the progression offset.
		outputProgOffset = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetInputDecoderStatus.
	 */
	private void cleanupAwJ2kGetInputDecoderStatus()
	{
		// Resets the decoder status.
		outputDecoderStatus = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetInputJp2NumMetadataBoxes.
	 */
	private void cleanupAwJ2kGetInputJp2NumMetadataBoxes()
	{
		// Resets the box count.
		outputNumMetadataBoxes = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetInputJp2EnumColorspace.
	 */
	private void cleanupAwJ2kGetInputJp2EnumColorspace()
	{
		// Resets the colorspace.
		outputColorspace = 0;
	}

	/**
	 * cleanup memory allocation for AwJ2kGetInputJp2UUIDInfoBox.
	 */
	private void cleanupAwJ2kGetInputJp2UUIDInfoBox()
	{
		// Clears data, URL and count together.
		outputUUIDdata = null;
		outputURL = null;
		outputNumUUIDs = 0;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetInputJp2MetadataBox.
	 */
	private void cleanupAwJ2kGetInputJp2MetadataBox()
	{
		// Clears the metadata and UUID arrays together.
		outputMetadata = null;
		outputUuid = null;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetInputJp2RestrictedICCProfile.
	 */
	private void cleanupAwJ2kGetInputJp2RestrictedICCProfile()
	{
		// Drops the profile array.
		outputICCdata = null;
	}
	
	/**
	 * cleanup memory allocation for AwJ2kGetOutputJ2kLayerPsnrEstimate.
	 */
	private void cleanupAwJ2kGetOutputJ2kLayerPsnrEstimate()
	{
		// Resets the PSNR.
		outputPsnr = 0.0f;
	}
	
	/**
	 * This method receives image data.
	 * @param imageBuffer
	 * @return
	 */
	private int setOutputImageData(byte[] imageBuffer)
	{
		outputImageBuffer = imageBuffer;
		// The length is taken from the array itself, so a null buffer from the caller throws
		// NullPointerException here.
		outputImageBufferLength = outputImageBuffer.length;
		// Always returns 0.
		return 0;
	}
	
	/**
	 * This method receives image glb data.
	 * @param imageBuffer
	 * @return
	 */
	private int setOutputImageGlbData(byte[] imageBuffer)
	{
		outputImageBuffer = imageBuffer;
		// Same as setOutputImageData.
		outputImageBufferLength = outputImageBuffer.length;
		return 0;
	}

	/**
	 * This method receives image raw data.
	 * @param imageBuffer
	 * @param height
	 * @param width
	 * @param numChannels
	 * @param numBitsPerPixel
	 * @return
	 */
	private int setOutputImageRawData(byte[] imageBuffer, int height, int width, int numChannels, int numBitsPerPixel)
	{
		outputImageBuffer = imageBuffer;
		// Length again comes from the array, not from the geometry.
		outputImageBufferLength = outputImageBuffer.length;
		numOutputImageRows = height;
		numOutputImageCols = width;
		numOutputChannels = numChannels;
		numOutputBitsPerPixel = numBitsPerPixel;
		return 0;
	}
	
	private int setOutputImageRawDataEx(byte[] imageBuffer, int height, int width, int numChannels, int numBitsPerPixelStored)
	{
		outputImageBuffer = imageBuffer;
		// Writes numOutputBitsPerPixelStored, leaving numOutputBitsPerPixel unchanged.
		outputImageBufferLength = outputImageBuffer.length;
		numOutputImageRows = height;
		numOutputImageCols = width;
		numOutputChannels = numChannels;
		numOutputBitsPerPixelStored = numBitsPerPixelStored;
		return 0;
	}
	
	private int setOutputImageRawShortData(short[] imageShortBuffer, int height, int width, int numChannels, int numBitsPerPixel)
	{
		outputImageShortBuffer = imageShortBuffer;
		// Length in short elements, not bytes.
		outputImageShortBufferLength = outputImageShortBuffer.length;
		numOutputImageRows = height;
		numOutputImageCols = width;
		numOutputChannels = numChannels;
		numOutputBitsPerPixelStored = numBitsPerPixel;
		return 0;
	}

	/**
	 * This method receives image raw data glb.
	 * @param imageBuffer
	 * @param height
	 * @param width
	 * @param numChannels
	 * @param numBitsPerPixel
	 * @return
	 */
	private int setOutputImageRawGlbData(byte[] imageBuffer, int height, int width, int numChannels, int numBitsPerPixel)
	{
		outputImageBuffer = imageBuffer;
		// Identical effect to setOutputImageRawData.
		outputImageBufferLength = outputImageBuffer.length;
		numOutputImageRows = height;
		numOutputImageCols = width;
		numOutputChannels = numChannels;
		numOutputBitsPerPixel = numBitsPerPixel;
		return 0;
	}

	/**
	 * This method receives output file image data.
	 * @param height
	 * @param width
	 * @param numChannels
	 * @param numBitsPerPixel
	 * @return
	 */
	private int setOutputImageRawFile(int height, int width, int numChannels, int numBitsPerPixel)
	{
		// Geometry only; the image buffer is not touched.
		numOutputImageRows = height;
		numOutputImageCols = width;
		numOutputChannels = numChannels;
		numOutputBitsPerPixel = numBitsPerPixel;
		return 0;
	}

	/**
	 * This method receives input image info.
	 * @param height
	 * @param width
	 * @param numChannels
	 * @param numBitsPerPixel
	 */
	private void setInputImageInfo(int height, int width, int numChannels, int numBitsPerPixel)
	{
		// Writes the same fields as the raw receivers.
		numOutputImageRows = height;
		numOutputImageCols = width;
		numOutputChannels = numChannels;
		numOutputBitsPerPixel = numBitsPerPixel;
	}
	
	/**
	 * This method receives output image encoder status.
	 * @param status
	 * @return
	 */
	private int setOutputEncoderStatus(int status)
	{
		// Always returns 0.
		outputEncoderStatus = status;
		return 0;
	}
	
	/**
	 * This method receives output layer RD slope.
	 * @param layerRDSlope
	 * @return
	 */
	private int setOutputLayerRDSlope(float layerRDSlope)
	{
		// Always returns 0.
		outputLayerRDSlope = layerRDSlope;
		return 0;
	}
	
	/**
	 * This method receives input progression info.
	 * @param progressionOrder
	 * @param numProgressionLevels
	 * @param numTransformLevels
	 * @param numLayers
	 * @param numChannels
	 * @param numPrecincts
	 * @param progressionAvailable
	 */
	private void setInputProgressionInfo(int progressionOrder, int numProgressionLevels, int numTransformLevels, int numLayers, int numChannels, int numPrecincts, int progressionAvailable)
	{
		outputProgressionOrder = progressionOrder;
		outputNumProgLevels = numProgressionLevels;
		outputNumTransformLevels = numTransformLevels;
		outputNumLayers = numLayers;
		// Overwrites the shared channel count.
		numOutputChannels = numChannels;
		outputNumPrecincts = numPrecincts;
		outputProgAvailable = progressionAvailable;
	}
	
	/**
	 * This method receives input comment info.
	 * @param commentBuffer
	 * @param commentLength
	 * @param commentType
	 * @param commentLocation
	 * @return
	 */
	private int setInputCommentInfo(byte[] commentBuffer, int commentLength, int commentType, int commentLocation)
	{
		// Keeps the array reference given, without copying it.
		outputCommentBuffer = commentBuffer;
		outputCommentLength = commentLength;
		outputCommentType = commentType;
		outputCommentLocation = commentLocation;
		
		return 0;
	}
	
	/**
	 * This method receives input comment info.
	 * @param commentBuffer
	 * @param commentLength
	 * @param commentType
	 * @param commentLocation
	 * @return
	 */
	private int setInputCommentInfoGlb(byte[] commentBuffer, int commentLength, int commentType, int commentLocation)
	{
		// Same effect as setInputCommentInfo.
		outputCommentBuffer = commentBuffer;
		outputCommentLength = commentLength;
		outputCommentType = commentType;
		outputCommentLocation = commentLocation;
		
		return 0;
	}

	/**
	 * This method receives input tile info.
	 * @param tileOffsetX
	 * @param tileOffsetY
	 * @param numTilesX
	 * @param numTilesY
	 * @param imageOffsetX
	 * @param imageOffsetY
	 */
	private void setInputTileInfo(int tileOffsetX, int tileOffsetY, int numTilesX, int numTilesY, int imageOffsetX, int imageOffsetY)
	{
		// numTilesX is stored as the column count and numTilesY as the row count.
		outputTileOffsetX = tileOffsetX;
		outputTileOffsetY = tileOffsetY;
		outputNumTileCols = numTilesX;
		outputNumTileRows = numTilesY;
		outputImageOffsetX = imageOffsetX;
		outputImageOffsetY = imageOffsetY;
	}

	/**
	 * This method receives input bytes read info.
	 * @param numBytesRead
	 */
	private void setInputBytesReadInfo(int numBytesRead)
	{
		// Stores the byte count as given.
		outputNumBytesRead = numBytesRead;
	}

	/**
	 * This method receives input number of comments info.
	 * @param numComments
	 */
	private void setInputNumCommentsInfo(int numComments)
	{
		// Stores the comment count.
		outputNumComments = numComments;
	}

	/**
	 * This method receives input progression byte count info.
	 * @param byteCount
	 */
	private void setInputProgByteCountInfo(int byteCount)
	{
		// Stored under the name outputProgOffset.
		outputProgOffset = byteCount;
	}

	/**
	 * This method receives the type of input file.
	 * @param type
	 */
	private void setInputType(int type)
	{
		// Read by AwJ2kGetInputType.
		inputType = type;
	}

	/**
	 * This method receives input channel bpp.
	 * @param value
	 */
	private void setInputChannelBpp(int value)
	{
		// Shares numOutputBitsPerPixel with the raw and info receivers.
		numOutputBitsPerPixel = value;
	}
	
	/**
	 * This method receives input channel subsampling info.
	 * @param yRate
	 * @param xRate
	 */
	private void setInputChannelSubsamp(int yRate, int xRate)
	{
		// y rate first, then x rate.
		input_Y_subsampling = yRate;
		input_X_subsampling = xRate;
	}
	
	/**
	 * This method receives input capabilities info.
	 * @param capabilities
	 */
	private void setInputCapabilities(int capabilities)
	{
		// this. is needed because the parameter shares the field's name.
		this.capabilities = capabilities;
	}
	
	/**
	 * This method receives mct num collections info.
	 * @param num_collections
	 */
	private void setInputMCTNumCollections(int num_collections)
	{
		// Read by AwJ2kGetInputJ2kMCTNumCollections.
		input_mct_num_collections = num_collections;
	}

	/**
	 * This method receives Xreg and Yreg info.
	 * @param xreg
	 * @param yreg
	 */
	private void setInputCompRegInfo(int xreg, int yreg)
	{
		// Read by AwJ2kGetInputCompRegInfo.
		Xreg = xreg;
		Yreg = yreg;
	}
	
	/**
	 * This method receives decoder status.
	 * @param status
	 */
	private void setOutputDecoderStatus(int status)
	{
		// Read by AwJ2kGetInputDecoderStatus.
		this.outputDecoderStatus = status;
	}
	
	/**
	 * This method receives library version info.
	 * @param data
	 * @param id
	 * @return
	 */
	private int setOutputLibraryVersion(byte[] data, int id)
	{
		// Read by AwJ2kGetLibraryVersion.
		this.outputLibraryVersionData = data;
		this.outputLibraryVersionId = id;
		return 0;
	}
	
	/**
	 * This method receives number of metadata boxes for a particular metadata type.
	 * @param boxes
	 */
	private int setOutputNumMetadataBoxes(int boxes)
	{
		// Always returns 0.
		this.outputNumMetadataBoxes = boxes;
		return 0;
	}
	
	/**
	 * This method receives EnumColorspace value
	 * @param cs
	 */
	private int setOutputEnumColorspace(int cs)
	{
		// Always returns 0.
		this.outputColorspace = cs;
		return 0;		
	}
	
	/**
	 * This method receives Box,UUID metadata info
	 * @param metadata
	 * @param uuid
	 * @return
	 */
	private int setOutputMetadataBox(byte[] metadata, byte[] uuid)
	{
		// Both references are kept as given.
		this.outputMetadata = metadata;
		this.outputUuid = uuid;
		return 0;
	}
	
	/**
	 * This method receives UUID info
	 * @param uuid
	 * @param numUuids
	 * @param url
	 * @return
	 */
	private int setOutputUUIDInfoBox(byte[] uuid, int numUuids, byte[] url)
	{
		this.outputUUIDdata = uuid;
		this.outputNumUUIDs = numUuids;
		this.outputURL = url;
		return 0;
	}

	/**
	 * This method receives restricted ICC Profile.
	 * @param iccProfile
	 * @return
	 */
	private int setOutputICCProfile(byte[] iccProfile)
	{
		// Keeps the array reference given.
		this.outputICCdata = iccProfile;
		return 0;
	}
	
	/**
	 * This method receives output layer PSNR
	 * @param psnr
	 * @return
	 */
	private int setOutputPsnr(float psnr)
	{
		// Read by AwJ2kGetOutputJ2kLayerPsnrEstimate.
		this.outputPsnr = psnr;
		return 0;
	}
}
