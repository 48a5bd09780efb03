/*
 * Turns a numeric status from the J2K interface layer or the library into a readable label for
 * messages and logs. It reads the constant values from AwJ2kErrorCodes, and every constant
 * declared there has its own case. Each case returns that constant's name as a string, except
 * zero, which gives "no error". Codes that are not listed reach a default that still names the
 * number, so the method never returns null. It keeps no state, so calls need no particular order.
 */
package com.belvaza.j2k.codec.engine;

/**
 * Implementing the interface only brings its constants into scope without qualification. The class
 * adds no instance members and is used through its static method.
 */
public class AwJ2kErrorInterpreter implements AwJ2kErrorCodes
{
  /**
   * Maps one code to its label with a single switch lookup. For example, -300 gives
   * "J2K_INTERFACE_BAD_INPUT_BUFFER" and 18 gives "AW_J2K_ERROR_OUT_OF_DATA_ERROR".
   */
  public static String getErrorInterpretation(int errorMsgCode)
  {
    // Case labels must be compile-time constants with distinct values. If a new constant in
    // AwJ2kErrorCodes reuses a value already listed here and gets its own case, this class stops
    // compiling. A new code with a fresh value needs its own case, or it lands in the default.
    switch(errorMsgCode)
    {
		// Zero is the only code whose text is not its constant's name, so a caller matching on
		// "NO_ERROR_J2K_INTERFACE" would miss it.
		case NO_ERROR_J2K_INTERFACE:
		  return "no error";
		  
	    // Positive codes from the library come first. Every case returns at once, so no break is
	    // needed and no case falls through into the next.
	    case AW_J2K_ERROR_MALLOC_ERROR:
	      return "AW_J2K_ERROR_MALLOC_ERROR";
	      
	    case AW_J2K_ERROR_UNSUPPORTED_JP2K_TYPE_ERROR:
	      return "AW_J2K_ERROR_UNSUPPORTED_JP2K_TYPE_ERROR";
	      
	    case AW_J2K_ERROR_MISSING_COD_MARKER:
	      return "AW_J2K_ERROR_MISSING_COD_MARKER";
	      
	    case AW_J2K_ERROR_MISSING_QCD_MARKER:
	      return "AW_J2K_ERROR_MISSING_QCD_MARKER";
	      
	    case AW_J2K_ERROR_ROWS_RANGE_ERROR:
	      return "AW_J2K_ERROR_ROWS_RANGE_ERROR";
	      
	    case AW_J2K_ERROR_COLS_RANGE_ERROR:
	      return "AW_J2K_ERROR_COLS_RANGE_ERROR";
	      
	    case AW_J2K_ERROR_ASPECT_RATIO_ERROR:
	      return "AW_J2K_ERROR_ASPECT_RATIO_ERROR";
	      
	    case AW_J2K_ERROR_RATIO_RANGE_ERROR:
	      return "AW_J2K_ERROR_RATIO_RANGE_ERROR";
	      
	    case AW_J2K_ERROR_NULL_DATA:
	      return "AW_J2K_ERROR_NULL_DATA";
	      
	    case AW_J2K_ERROR_COMPRESS_ERROR:
	      return "AW_J2K_ERROR_COMPRESS_ERROR";
	      
	    case AW_J2K_ERROR_MALLAT_LEVELS_ERROR:
	      return "AW_J2K_ERROR_MALLAT_LEVELS_ERROR";
	      
	    case AW_J2K_ERROR_RESOLUTION_LEVELS_ERROR:
	      return "AW_J2K_ERROR_RESOLUTION_LEVELS_ERROR";
	      
	    case AW_J2K_ERROR_BYTESTREAM_ERROR:
	      return "AW_J2K_ERROR_BYTESTREAM_ERROR";
	      
	    case AW_J2K_ERROR_MARKER_ERROR:
	      return "AW_J2K_ERROR_MARKER_ERROR";
	      
	    case AW_J2K_ERROR_MARKER_LENGTH_ERROR:
	      return "AW_J2K_ERROR_MARKER_LENGTH_ERROR";
	      
	    case AW_J2K_ERROR_USER_ABORT:
	      return "AW_J2K_ERROR_USER_ABORT";
	      
	    case AW_J2K_ERROR_TOLERANCE_ERROR:
	      return "AW_J2K_ERROR_TOLERANCE_ERROR";
	      
	    case AW_J2K_ERROR_OUT_OF_DATA_ERROR:
	      return "AW_J2K_ERROR_OUT_OF_DATA_ERROR";
	      
	    case AW_J2K_ERROR_SHORT_DATA_ERROR:
	      return "AW_J2K_ERROR_SHORT_DATA_ERROR";
	      
	    case AW_J2K_ERROR_IMAGE_MISMATCH_ERROR:
	      return "AW_J2K_ERROR_IMAGE_MISMATCH_ERROR";
	      
	    case AW_J2K_ERROR_LOG_RATIO_ERROR:
	      return "AW_J2K_ERROR_LOG_RATIO_ERROR";
	      
	    case AW_J2K_ERROR_BPP_ERROR:
	      return "AW_J2K_ERROR_BPP_ERROR";
	      
	    case AW_J2K_ERROR_GUARD_BITS_TOO_FEW:
	      return "AW_J2K_ERROR_GUARD_BITS_TOO_FEW";
	      
	    case AW_J2K_ERROR_ILLEGAL_CODESTREAM_ERROR:
	      return "AW_J2K_ERROR_ILLEGAL_CODESTREAM_ERROR";
	      
	    case AW_J2K_ERROR_BAD_COMPONENT:
	      return "AW_J2K_ERROR_BAD_COMPONENT";
	      
	    case AW_J2K_ERROR_BAD_PRECINCT_SPECIFICATION:
	      return "AW_J2K_ERROR_BAD_PRECINCT_SPECIFICATION";
	      
	    case AW_J2K_ERROR_INVALID_OBJECT:
	      return "AW_J2K_ERROR_INVALID_OBJECT";
	      
	    case AW_J2K_ERROR_BAD_PARAMETER:
	      return "AW_J2K_ERROR_BAD_PARAMETER";
	      
	    case AW_J2K_ERROR_BUFFER_TOO_SHORT:
	      return "AW_J2K_ERROR_BUFFER_TOO_SHORT";
	      
	    // The file and image-type groups jump from 32 to 100 and on to 999, so numbers in the
	    // gaps, such as 27 or 150, reach the default.
	    case AW_J2K_ERROR_FILE_OPEN:
	      return "AW_J2K_ERROR_FILE_OPEN";
	      
	    case AW_J2K_ERROR_FILE_CREATE:
	      return "AW_J2K_ERROR_FILE_CREATE";
	      
	    case AW_J2K_ERROR_FILE_READ:
	      return "AW_J2K_ERROR_FILE_READ";
	      
	    case AW_J2K_ERROR_FILE_WRITE:
	      return "AW_J2K_ERROR_FILE_WRITE";
	      
	    case AW_J2K_ERROR_INPUT_FORMAT_MISMATCH:
	      return "AW_J2K_ERROR_INPUT_FORMAT_MISMATCH";
	      
	    case AW_J2K_ERROR_INPUT_NOTSET:
	      return "AW_J2K_ERROR_INPUT_NOTSET";
	      
	    case AW_J2K_ERROR_UNKNOWN_IMAGE_TYPE:
	      return "AW_J2K_ERROR_UNKNOWN_IMAGE_TYPE";
	      
	    case AW_J2K_ERROR_UNSUPPORTED_IMAGE_TYPE:
	      return "AW_J2K_ERROR_UNSUPPORTED_IMAGE_TYPE";
	      
	    case AW_J2K_ERROR_INVALID_IMAGE:
	      return "AW_J2K_ERROR_INVALID_IMAGE";
	      
	    case AW_J2K_ERROR_INVALID_PARAMETER:
	      return "AW_J2K_ERROR_INVALID_PARAMETER";
	      
	    case AW_J2K_JP2_PARSE_ERROR:
	      return "AW_J2K_JP2_PARSE_ERROR";
	      
	    case AW_J2K_JP2_NO_ICCPROFILE:
	      return "AW_J2K_JP2_NO_ICCPROFILE";
	      
	    case AW_J2K_JP2_NO_ENUM_COLORSPACE:
	      return "AW_J2K_JP2_NO_ENUM_COLORSPACE";
	      
	    case AW_J2K_ERROR_DICOM_LIBRARY:
	      return "AW_J2K_ERROR_DICOM_LIBRARY";
	      
	    // Code 208 is followed by 210, so 209 has no case and goes to the default.
	    case AW_J2K_ERROR_INVALID_CALL_SEQUENCE:
	    	return "AW_J2K_ERROR_INVALID_CALL_SEQUENCE";
	    	
	    case AW_J2K_ERROR_MEMORYMAP_OUTPUT:
	      return "AW_J2K_ERROR_MEMORYMAP_OUTPUT";
	      
	    case AW_J2K_ERROR_MEMORYMAP_INPUT:
	      return "AW_J2K_ERROR_MEMORYMAP_INPUT";
	      
	    case AW_J2K_ERROR_LIBRARY_EXPIRED:
	      return "AW_J2K_ERROR_LIBRARY_EXPIRED";
	      
	    case AW_J2K_ERROR_LIBRARY_INTERNAL:
	      return "AW_J2K_ERROR_LIBRARY_INTERNAL";
	      
        // Negative codes from the interface layer follow in steps of 100, from -100 down to -2300.
        // Values between steps, such as -150, are not listed.
        case J2K_INTERFACE_BAD_INPUT_FILENAME:
          return "J2K_INTERFACE_BAD_INPUT_FILENAME";

        case J2K_INTERFACE_BAD_OUTPUT_FILENAME:
          return "J2K_INTERFACE_BAD_OUTPUT_FILENAME";

        case J2K_INTERFACE_BAD_INPUT_BUFFER:
          return "J2K_INTERFACE_BAD_INPUT_BUFFER";

        case J2K_INTERFACE_BAD_OUTPUT_BUFFER:
          return "J2K_INTERFACE_BAD_OUTPUT_BUFFER";

        case J2K_INTERFACE_UNKNOWN_SET_IMAGE_OPTION:
          return "J2K_INTERFACE_UNKNOWN_SET_IMAGE_OPTION";

        case J2K_INTERFACE_UNKNOWN_GET_IMAGE_OPTION:
          return "J2K_INTERFACE_UNKNOWN_GET_IMAGE_OPTION";

        case J2K_INTERFACE_BAD_J2KLIB_OUTPUT_BUFFER:
          return "J2K_INTERFACE_BAD_J2KLIB_OUTPUT_BUFFER";
          
        case J2K_INTERFACE_BAD_J2KLIB_OUTPUT_BUFFER_LEN:
	          return "J2K_INTERFACE_BAD_J2KLIB_OUTPUT_BUFFER_LEN";
          
        case J2K_INTERFACE_OUT_OF_MEMORY_ERROR:
	          return "J2K_INTERFACE_OUT_OF_MEMORY_ERROR";

        case J2K_INTERFACE_BAD_J2KLIB_COMMENT_BUFFER:
	    	      return "J2K_INTERFACE_BAD_J2KLIB_COMMENT_BUFFER";

        case J2K_INTERFACE_BAD_J2KLIB_COMMENT_BUFFER_LEN:
	    	      return "J2K_INTERFACE_BAD_J2KLIB_COMMENT_BUFFER_LEN";

        case J2K_INTERFACE_BAD_COMMENT_BUFFER:
	    	      return "J2K_INTERFACE_BAD_COMMENT_BUFFER";

        case J2K_INTERFACE_INTEGER_OVERFLOW:
	    	      return "J2K_INTERFACE_INTEGER_OVERFLOW";

        case J2K_INTERFACE_BAD_INPUT_COMMENT:
	    	      return "J2K_INTERFACE_BAD_INPUT_COMMENT";

        case J2K_INTERFACE_BAD_ROI_INPUT_BUFFER:
	    	      return "J2K_INTERFACE_BAD_ROI_INPUT_BUFFER";

        case J2K_INTERFACE_BAD_INPUT_ROI_FILENAME:
	    	      return "J2K_INTERFACE_BAD_INPUT_ROI_FILENAME";

        case J2K_INTERFACE_BAD_JOBJECT:
	    	      return "J2K_INTERFACE_BAD_JOBJECT";

        case J2K_INTERFACE_METHOD_ID_ERROR:
	    	      return "J2K_INTERFACE_METHOD_ID_ERROR";

        case J2K_INTERFACE_METHOD_CALL_ERROR:
	    	      return "J2K_INTERFACE_METHOD_CALL_ERROR";

        case J2K_INTERFACE_INDEX_OUT_OF_BOUNDS:
	    	      return "J2K_INTERFACE_INDEX_OUT_OF_BOUNDS";

        case J2K_INTERFACE_LONG_OVERFLOW:
	    	      return "J2K_INTERFACE_LONG_OVERFLOW";
	    	      
	    case J2K_INTERFACE_BAD_LIB_VERSION_BUFFER:
	      return "J2K_INTERFACE_BAD_LIB_VERSION_BUFFER";
	      
	    case J2K_INTERFACE_BAD_OUTPUT_BUFFER_LEN:
      	return "J2K_INTERFACE_BAD_OUTPUT_BUFFER_LEN";

        // Any other value, positive or negative, yields "unknown error code: " followed by the
        // number in decimal. For example, 27 gives "unknown error code: 27", so the caller still
        // gets a string.
        default:
          return ("unknown error code: " + errorMsgCode);
    }
  }
}
