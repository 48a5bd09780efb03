package com.belvaza.j2k.codec.engine;

/**
 * Holds the numeric error codes as constants. The sign separates the layers: zero or below comes
 * from the interface layer, and above zero comes from the J2K library.
 */
public interface AwJ2kErrorCodes 
{  
	  // Error codes of the J2K interface layer (zero or negative)
	
      static final int NO_ERROR_J2K_INTERFACE = 0;
	  /**
	   * Interface codes step down in hundreds, from -100 to -2300. A new code should continue this
	   * pattern and must not reuse a value already in the list.
	   */
	  static final int J2K_INTERFACE_BAD_INPUT_FILENAME = -100;
	  static final int J2K_INTERFACE_BAD_OUTPUT_FILENAME = -200;
	  static final int J2K_INTERFACE_BAD_INPUT_BUFFER = -300;
	  static final int J2K_INTERFACE_BAD_OUTPUT_BUFFER = -400;
	  static final int J2K_INTERFACE_UNKNOWN_SET_IMAGE_OPTION = -500;
	  static final int J2K_INTERFACE_UNKNOWN_GET_IMAGE_OPTION = -600;
	  static final int J2K_INTERFACE_BAD_J2KLIB_OUTPUT_BUFFER = -700;
	  static final int J2K_INTERFACE_BAD_J2KLIB_OUTPUT_BUFFER_LEN = -800;
	  static final int J2K_INTERFACE_OUT_OF_MEMORY_ERROR = -900;
	  static final int J2K_INTERFACE_BAD_J2KLIB_COMMENT_BUFFER = -1000;
	  static final int J2K_INTERFACE_BAD_J2KLIB_COMMENT_BUFFER_LEN = -1100;
	  static final int J2K_INTERFACE_BAD_COMMENT_BUFFER = -1200;
	  static final int J2K_INTERFACE_INTEGER_OVERFLOW = -1300;
	  static final int J2K_INTERFACE_BAD_INPUT_COMMENT = -1400;
	  static final int J2K_INTERFACE_BAD_ROI_INPUT_BUFFER = -1500;
	  static final int J2K_INTERFACE_BAD_INPUT_ROI_FILENAME = -1600;
	  static final int J2K_INTERFACE_BAD_JOBJECT = -1700;
	  static final int J2K_INTERFACE_METHOD_ID_ERROR = -1800;
	  static final int J2K_INTERFACE_METHOD_CALL_ERROR = -1900;
	  static final int J2K_INTERFACE_INDEX_OUT_OF_BOUNDS = -2000;
	  static final int J2K_INTERFACE_LONG_OVERFLOW = -2100;  
	  static final int J2K_INTERFACE_BAD_LIB_VERSION_BUFFER = -2200;
	  static final int J2K_INTERFACE_BAD_OUTPUT_BUFFER_LEN = -2300;


	  // Codes of the J2K library (positive values)

	   /** Malloc has failed, probably out of memory */
	   static final int AW_J2K_ERROR_MALLOC_ERROR = 1;
	   
	   /** Unsupported compression error. */
	   static final int AW_J2K_ERROR_UNSUPPORTED_JP2K_TYPE_ERROR = 2;
	   
	   /** Missing COD marker. */
	   static final int AW_J2K_ERROR_MISSING_COD_MARKER = 3;
	   
	   /** Missing QCD marker. */
	   static final int AW_J2K_ERROR_MISSING_QCD_MARKER = 4;

	   /** Improper number of rows. */
	   static final int AW_J2K_ERROR_ROWS_RANGE_ERROR = 5;

	   /** Improper number of columns. */
	   static final int AW_J2K_ERROR_COLS_RANGE_ERROR = 6;

	   /** Improper aspects ratio, too big or too small. */
	   static final int AW_J2K_ERROR_ASPECT_RATIO_ERROR = 7;

	   /** Improper compression ratio range. */
	   static final int AW_J2K_ERROR_RATIO_RANGE_ERROR = 8;

	   /** Null data return pointer. */
	   static final int AW_J2K_ERROR_NULL_DATA = 9;

	   /** Compression problem of some sort. */
	   static final int AW_J2K_ERROR_COMPRESS_ERROR = 10;

	   /** Mallat levels problem of some sort. */
	   static final int AW_J2K_ERROR_MALLAT_LEVELS_ERROR = 11;

	   /** Resolution levels problem, num resolution larger than mallat levels. */
	   static final int AW_J2K_ERROR_RESOLUTION_LEVELS_ERROR = 12;

	   /**
	    * No description is given for this library code. Only its constant name identifies it.
	    */
	   static final int AW_J2K_ERROR_BYTESTREAM_ERROR = 13;

	   /** Unknown J2K marker in the file that causes problems. */
	   static final int AW_J2K_ERROR_MARKER_ERROR = 14;

	   /** The length of a marker was incorrect or did not make sense */
	   static final int AW_J2K_ERROR_MARKER_LENGTH_ERROR = 15;

	   /** The user aborted the operation... */
	   static final int AW_J2K_ERROR_USER_ABORT = 16;

	   /** Too many iterations in tolerance calculation... */
	   static final int AW_J2K_ERROR_TOLERANCE_ERROR = 17;

	   /** The input compressed buffer did not have enough data in it. */
	   static final int AW_J2K_ERROR_OUT_OF_DATA_ERROR = 18;

	   /** Decompression problem of some sort. */
	   static final int AW_J2K_ERROR_SHORT_DATA_ERROR = 19;

	   /** The input buffer did not match the parameter settings specified. */
	   static final int AW_J2K_ERROR_IMAGE_MISMATCH_ERROR = 20;

	   /**
	    * No description is given for this code.
	    */
	   static final int AW_J2K_ERROR_LOG_RATIO_ERROR = 21;

	   /** The target BPP was too low or too high. */
	   static final int AW_J2K_ERROR_BPP_ERROR = 22;

	   /**
	    * No description is given for this code.
	    */
	   static final int AW_J2K_ERROR_GUARD_BITS_TOO_FEW = 23;

	   /**
	    * No description is given for this code.
	    */
	   static final int AW_J2K_ERROR_ILLEGAL_CODESTREAM_ERROR = 24;

	   /**
	    * No description is given for this code.
	    */
	   static final int AW_J2K_ERROR_BAD_COMPONENT = 25;

	   /**
	    * No description is given for this code. The values 27 to 29 are skipped before the next
	    * code.
	    */
	   static final int AW_J2K_ERROR_BAD_PRECINCT_SPECIFICATION = 26;

	   /** An invalid decompression/compression object handle was passed. */
	   static final int AW_J2K_ERROR_INVALID_OBJECT = 30;

	   /** An invalid parameter was passed. */ 
	   static final int AW_J2K_ERROR_BAD_PARAMETER = 31;
	   
	   /** The input buffer was too short when attempting to write out a fixed length
	   buffer. */
	   static final int AW_J2K_ERROR_BUFFER_TOO_SHORT = 32;


	   //The following errors are all related to file I/O.

	   /** File open error. */
	   static final int AW_J2K_ERROR_FILE_OPEN = 100;
	   
	   /**
	    * File create error. This belongs with the file I/O codes, which start at 100.
	    */
	   static final int AW_J2K_ERROR_FILE_CREATE = 101;
	   
	   /** File Read Error. */
	   static final int AW_J2K_ERROR_FILE_READ = 102;
	   
	   /** File Write Error */
	   static final int AW_J2K_ERROR_FILE_WRITE = 103;

	   /** The input format does not match the expected one. */
	   static final int AW_J2K_ERROR_INPUT_FORMAT_MISMATCH = 110;
	   
	   /**
	    * No description is given for this code.
	    */
	   static final int AW_J2K_ERROR_INPUT_NOTSET = 111;

	   /** Unknown image type. */
	   static final int AW_J2K_ERROR_UNKNOWN_IMAGE_TYPE = 200;

	   /** Unsupported image type. */
	   static final int AW_J2K_ERROR_UNSUPPORTED_IMAGE_TYPE = 201;

	   /** Some bad data was detected on the image. */
	   static final int AW_J2K_ERROR_INVALID_IMAGE = 202;

	   /** Some bad parameters were detected. */
	   static final int AW_J2K_ERROR_INVALID_PARAMETER = 203;

	   /** Error trying to parse the JP2 file format */
	   static final int AW_J2K_JP2_PARSE_ERROR = 204;

	   /** No ICC Profile was found in the image, or there was an error parsing it
	   */
	   static final int AW_J2K_JP2_NO_ICCPROFILE = 205;

	   /** No ColorSpace was found in the image, or there was an error parsing it */
	   static final int AW_J2K_JP2_NO_ENUM_COLORSPACE = 206;

	   /** Any of the supporting DICOM libraries failed */
	   static final int AW_J2K_ERROR_DICOM_LIBRARY = 207;
	   
	   /** An invalid call sequence occurred in the j2k_interface. */
	  static final int AW_J2K_ERROR_INVALID_CALL_SEQUENCE = 208;
	   
	  /** A memory-mapped file could not be created or accessed. */
	  static final int AW_J2K_ERROR_MEMORYMAP_OUTPUT = 210;

	  /** A memory-mapped file could not be created or accessed. */
	  static final int AW_J2K_ERROR_MEMORYMAP_INPUT = 211;
	  
	  /** The current library release has expired. */
	  static final int AW_J2K_ERROR_LIBRARY_EXPIRED = 900;
	   
	  /** Some internal library error has occurred. */
	  static final int AW_J2K_ERROR_LIBRARY_INTERNAL = 999;
}
