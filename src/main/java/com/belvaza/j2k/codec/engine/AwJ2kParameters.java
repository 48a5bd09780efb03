package com.belvaza.j2k.codec.engine;

/**
 * Shared integer codes for the encoder and decoder. Many groups reuse the same numbers, so a value
 * means something only with the option it is passed to.
 */
public interface AwJ2kParameters {

    /*********************************************************************************
     *
     *                        AwJ2kParameters public constant parameters
     *
     *********************************************************************************
     */

    //FOR ENCODER AND DECODER OBJECTS
    public static final int AW_J2K_DEFAULT_ACTION = -1;

    /**
     * Byte order codes. Zero takes the order of the running machine instead of naming a fixed one.
     */
    public static final int AW_J2K_ENDIAN_LOCAL_MACHINE                         = 0;
    public static final int AW_J2K_ENDIAN_SMALL = 1;
    public static final int AW_J2K_ENDIAN_BIG = 2;

    public static final int AW_J2K_FORMAT_UNKNOWN = 0;

    /**
     * Format codes run from 64 upward, with zero left for an unknown format. Values are written by
     * hand, so a new format needs a number no other format uses.
     */
    public static final int AW_J2K_FORMAT_RAW = 64;
    public static final int AW_J2K_FORMAT_RAW2 = 65;
    public static final int AW_J2K_FORMAT_TIF = 66;
    public static final int AW_J2K_FORMAT_PPM = 67;
    public static final int AW_J2K_FORMAT_DCM = 68;
    public static final int AW_J2K_FORMAT_BMP = 69;
    public static final int AW_J2K_FORMAT_TGA = 70;
    public static final int AW_J2K_FORMAT_JPG = 71;
    public static final int AW_J2K_FORMAT_J2K = 72;
    public static final int AW_J2K_FORMAT_WSQ = 73;
    public static final int AW_J2K_FORMAT_JP2 = 74;
    public static final int AW_J2K_FORMAT_RAW_INTERLEAVED = 75;
    public static final int AW_J2K_FORMAT_RAW_CHANNELS = 76;
    public static final int AW_J2K_FORMAT_DCMJ2K = 77;
    public static final int AW_J2K_FORMAT_YUY2 = 78;
    public static final int AW_J2K_FORMAT_PGX = 79;
    public static final int AW_J2K_FORMAT_VIDEO_RGB24 = 80;
    public static final int AW_J2K_FORMAT_RAW_REGIONS = 81;
    public static final int AW_J2K_FORMAT_TIFFJ2K = 82;
    public static final int AW_J2K_FORMAT_VIDEO_RGB24_SINGLEFIELD = 83;
    public static final int AW_J2K_FORMAT_VIDEO_RGB24_SINGLEFIELD_SECOND_FIELD = 84;
    public static final int AW_J2K_FORMAT_VIDEO_RGB24_SINGLEFIELD_INTERPOLATED = 85;
    public static final int AW_J2K_FORMAT_VIDEO_YUY2_SINGLEFIELD = 86;
    public static final int AW_J2K_FORMAT_VIDEO_YUY2_SINGLEFIELD_INTERPOLATED = 87;
    public static final int AW_J2K_FORMAT_VIDEO_YUY2_SINGLEFIELD_SECOND_FIELD = 88;
    public static final int AW_J2K_FORMAT_DCMJPG = 89;
    /**
     * Numbered after PDFJP2 below. Listing order does not match value order, so look at the
     * values, not the positions, when adding a format.
     */
    public static final int AW_J2K_FORMAT_DCMJPIP = 91; //JPIP Codestreams are J2K Codestreams
    public static final int AW_J2K_FORMAT_PDFJP2 = 90;

    //Colour-mapped TGA and DIB
    public static final int AW_J2K_FORMAT_COLORMAPPED_TGA = 129;
    /**
     * DIB is 128 and the colour-mapped TGA is 129, listed in reverse order.
     */
    public static final int AW_J2K_FORMAT_DIB = 128;

    //Internal RAW formats
    public static final int AW_J2K_FORMAT_INTERNAL_RAW = 144;   //Generic
    /**
     * INT_16 is 148 and INT_32 is 147, so the numbers do not grow with the bit width.
     */
    public static final int AW_J2K_FORMAT_INTERNAL_RAW_FIXED16 = 145;   //Fixed Point Generic 16-Bit
    public static final int AW_J2K_FORMAT_INTERNAL_RAW_FLOAT = 146; //Float Point Data
    public static final int AW_J2K_FORMAT_INTERNAL_RAW_INT_16 = 148;  //16-bit integer data
    public static final int AW_J2K_FORMAT_INTERNAL_RAW_INT_32 = 147;  //32-bit integer data
    
    /**
     * Colour transform switch. Minus one leaves the choice to the default, zero skips the
     * transform and one performs it.
     */
    public static final int AW_J2K_CT_DEFAULT = -1;
    public static final int AW_J2K_CT_SKIP = 0;
    public static final int AW_J2K_CT_PERFORM = 1;

    //Select all
    public static final int AW_J2K_SELECT_ALL_CHANNELS = -1;
    /**
     * Minus one picks every index in place of one channel, tile, level or subband. Real indexes
     * start at zero, so minus one cannot clash with them.
     */
    public static final int AW_J2K_SELECT_ALL_TILES = -1;
    public static final int AW_J2K_SELECT_ALL_LEVELS = -1;
    public static final int AW_J2K_SELECT_ALL_SUBBANDS = -1;

    //DWT Sub-Bands
    public static final int AW_J2K_SELECT_LL_SUBBAND = 0;
    /**
     * Subband indexes within one wavelet level, with LL at zero.
     */
    public static final int AW_J2K_SELECT_HL_SUBBAND = 1;
    public static final int AW_J2K_SELECT_LH_SUBBAND = 2;
    public static final int AW_J2K_SELECT_HH_SUBBAND = 3;

    //AwJ2kCodingParamaters/MultipleComponentTransformData
    public static final int AW_J2K_MCT_ARRAY = 2;           // 0x02 - Array MCT
    /**
     * The values two and four are single bits, so they look meant to be combined as flags.
     */
    public static final int AW_J2K_MCT_WAVELET = 4;         // 0x04 - Wavelet MCT

    //AwJ2kCodingParamaters/TransformFilterType
    public static final int AW_J2K_WV_TYPE_DEFAULT = -1;
    /**
     * Zero selects the lossy 9-7 filter and one selects the lossless 5-3 filter.
     */
    public static final int AW_J2K_WV_TYPE_I97 = 0; //Irreversible (lossy) uses 9-7 Wavelet
    public static final int AW_J2K_WV_TYPE_R53 = 1; //Reversible (lossless) uses 5-3 Wavelet

    //AwJ2kCodingParamaters/SubsamplingFilterType
    public static final int AW_J2K_WV_DEPTH_DEFAULT = -1;

    //AwJ2kCodingParamaters/QuantizationType
    public static final int AW_J2K_QUANTIZATION_REVERSIBLE = 0;    // 0x00 - Reversible (no quantization used)
    /**
     * Reversible quantization is zero and goes with the 5-3 filter.
     */
    public static final int AW_J2K_QUANTIZATION_DERIVED = 1;    // 0x01 - Derived (scalar derived)
    public static final int AW_J2K_QUANTIZATION_EXPOUNDED = 2;    // 0x02 - Expounded (scalar expounded)

    //AwJ2kCodingParamaters/ProgressionOrder
    public static final int AW_J2K_PO_DEFAULT = -1;

    /**
     * The five progression orders, numbered zero to four. Minus one keeps the default order.
     */
    public static final int AW_J2K_PO_LAYER_RESOLUTION_COMPONENT_POSITION = 0;    // 0x00 - Layer, Resolution, Component, Position
    public static final int AW_J2K_PO_RESOLUTION_LAYER_COMPONENT_POSITION = 1;    // 0x01 - Resolution, Layer, Component, Position
    public static final int AW_J2K_PO_RESOLUTION_POSITION_COMPONENT_LAYER = 2;    // 0x02 - Resolution, Position, Component, Layer
    public static final int AW_J2K_PO_POSITION_COMPONENT_RESOLUTION_LAYER = 3;    // 0x03 - Position, Component, Resolution, Layer
    public static final int AW_J2K_PO_COMPONENT_POSITION_RESOLUTION_LAYER = 4;    // 0x04 - Component, Position, Resolution, Layer

    //AwJ2kCodingParamaters/AW_J2K_OPTIONS
    public static final int AW_J2K_ARITH_OPT_CONTEXT_RESET = 1;    // 0x01 - Arithmetic Option: Context Reset
    /**
     * These are option numbers from one to five, not bit flags. Three is not the sum of one and
     * two.
     */
    public static final int AW_J2K_ARITH_OPT_ARITHMETIC_TERMINATION = 2;    // 0x02 - Arithmetic Option: Arithmetic Termination
    public static final int AW_J2K_ARITH_OPT_PREDICTABLE_TERMINATION = 3;    // 0x03 - Arithmetic Option: Predictable Termination
    public static final int AW_J2K_ARITH_OPT_VERTICALLY_CAUSAL_CONTEXT = 4;    // 0x04 - Arithmetic Option: Vertically Causal Context
    public static final int AW_J2K_ARITH_OPT_ARITHMETIC_CODING_BYPASS = 5;    // 0x05 - Arithmetic Option: Arithmetic Coding Bypass

    //AwJ2kCodingParamaters/INNER_OPTION_1
    public static final int AW_J2K_ACR_ONLY_AT_CODEBLOCK_END = 0;
    /**
     * Each arithmetic option from one to five takes one of the zero or one values in its group
     * here.
     */
    public static final int AW_J2K_ACR_AT_EACH_CODEPASS_END = 1;

    //AwJ2kCodingParamaters/INNER_OPTION_2
    public static final int AW_J2K_AT_ONLY_AT_CODEBLOCK_END = 0;
    public static final int AW_J2K_AT_AT_EACH_CODEPASS_END = 1;

    //AwJ2kCodingParamaters/INNER_OPTION_3
    public static final int AW_J2K_PT_NO_PREDICTABLE_TERMINATION = 0;
    public static final int AW_J2K_PT_USE_PREDICTABLE_TERMINATION = 1;

    //AwJ2kCodingParamaters/INNER_OPTION_4
    public static final int AW_J2K_VC_NO_VERTICALLY_CAUSAL_CONTEXT = 0;
    public static final int AW_J2K_VC_USE_VERTICALLY_CAUSAL_CONTEXT = 1;

    //AwJ2kCodingParamaters/INNER_OPTION_5
    public static final int AW_J2K_BY_NO_ARITHMETIC_CODING_BYPASS = 0;
    public static final int AW_J2K_BY_USE_ARITHMETIC_CODING_BYPASS = 1;

    //AwJ2kCodingParamaters/COMMENT_OPTION_[COMMENT NUMBER]
    public static final int AW_J2K_CO_BINARY = 0;
    public static final int AW_J2K_CO_ISO_8859 = 1;

    //AwJ2kCodingParamaters/COMMENT_LOCATION_[COMMENT NUMBER]
    public static final int AW_J2K_CO_LOCATION_MAIN_HEADER = -1;                //each comment set in the list, is all in the main header
    /**
     * The A2 names hold the same values as the AW_J2K_CO_LOCATION names, so either name can be
     * used.
     */
    public static final int A2_COMMENT_LOCATION_MAIN_HEADER = -1;               //same as above, but with a different naming scheme
    /**
     * Minus one puts every comment in the main header. Zero puts them in a tile-part header.
     */
    public static final int AW_J2K_CO_LOCATION_TILEPART_HEADER = 0;
    public static final int A2_COMMENT_LOCATION_TILEPART_HEADER = 0;            //same as above, but with a different naming scheme

    //AwJ2kCodingParamaters/OTHER
    public static final int AW_J2K_CO_MAXLEN = 65531; //0xFFFB

    //AwJ2kCodingParamaters/ROISHAPE
    public static final int AW_ROISHAPE_RECTANGLE = 0; //rectangle shape
    public static final int AW_ROISHAPE_ELLIPSE = 1; //ellipse shape

    //AwJ2kCodingParamaters/GLOBAL_LAYER_INDEX
    public static final int AW_J2K_GLOBAL_LAYER_INDEX = -1;

    //AwJ2kCodingParamaters/Default First Layer Compression Ratio
    public static final float AW_J2K_DEFAULT_FIRST_LAYER_RATIO = 50;

    //AwJ2kCodingParamaters/Default Last Layer Compression Ratio
    public static final float AW_J2K_DEFAULT_LAST_LAYER_RATIO = 10;

    //AwJ2kCodingParamaters/Lossless Predictive Encoder Tile specifier
    public static final int AW_J2K_PREDICTOR_CODE_ALL_DATA = -1;

    // internal options
    public static final int AW_J2K_INTERNAL_ARITHMETIC_OPTION = 1;
    /**
     * Value for the option number AW_J2K_INTERNAL_ARITHMETIC_OPTION, which is one. Zero picks
     * floating point and one picks fixed point.
     */
    public static final int AW_J2K_INTERNAL_USE_FLOATING_POINT = 0;
    public static final int AW_J2K_INTERNAL_USE_FIXED_POINT = 1;
    public static final int AW_J2K_INTERNAL_USE_DEFAULT_ARITHMETIC = -1;
    /**
     * Same value as the line above under a second spelling, so code using either spelling keeps
     * working.
     */
    public static final int AW_J2K_INTERNAL_USE_DEFAULT_ARITHEMETIC = -1;

    /**
     * Internal option numbers are one, four and five. Each is set with the values that follow it.
     */
    public static final int AW_J2K_INTERNAL_MULTITHREADING_OPTION = 4;

    public static final int AW_J2K_INTERNAL_KEEP_INPUT_IMAGE_OPTION = 5;
    public static final int AW_J2K_INTERNAL_DONT_KEEP_INPUT_IMAGE = 0;
    public static final int AW_J2K_INTERNAL_DO_KEEP_INPUT_IMAGE = 1;

    // aspect ratio handling:
    public static final int AW_J2K_PRESERVE_ASPECT_RATIO = -1;
    /**
     * The aspect ratio modes are negative, which keeps them apart from ordinary size values that
     * are zero or more.
     */
    public static final int AW_J2K_PRESERVE_ASPECT_RATIO_NO_PAD = -2;
    public static final int AW_J2K_MODIFY_ASPECT_RATIO = -3;

    // padding locations for aspect ratio preservation:
    public static final int AW_J2K_PADDING_LOCATION_CENTER = 0;
    /**
     * Says which side gets the padding when the aspect ratio is kept by padding.
     */
    public static final int AW_J2K_PADDING_LOCATION_LEFT = 1;
    public static final int AW_J2K_PADDING_LOCATION_RIGHT = 2;
    public static final int AW_J2K_PADDING_LOCATION_TOP = 3;
    public static final int AW_J2K_PADDING_LOCATION_BOTTOM = 4;

    // bit-depth scaling techniques:
    public static final int AW_J2K_BIT_DEPTH_SCALING_LINEAR_METHOD = 0;
    /**
     * Minus one works out the scaling automatically. Zero names the linear method.
     */
    public static final int AW_J2K_BIT_DEPTH_SCALING_AUTO_CALC = -1;

    // DICOM Transfer Syntax UID settings:
    public static final int AW_J2K_DICOM_LITTLE_ENDIAN_EXPLICIT_VR = 0;
    /**
     * Chooses the DICOM byte order and VR encoding. Only the explicit-VR setting has a big-endian
     * form.
     */
    public static final int AW_J2K_DICOM_LITTLE_ENDIAN_IMPLICIT_VR = 1;
    public static final int AW_J2K_DICOM_BIG_ENDIAN_EXPLICIT_VR = 2;
    
    //J2k Metadata Settings for JP2
    public static final int AW_JP2_MDTYPE_JP2I = 1; // JP2-Intellectual Property Rights Metadata Type
    /**
     * Metadata box types, numbered from one.
     */
    public static final int AW_JP2_MDTYPE_UUID = 2;
    public static final int AW_JP2_MDTYPE_UUIDINFO = 3;
    public static final int AW_JP2_MDTYPE_URL = 4;
    public static final int AW_JP2_MDTYPE_XML = 5;

    //J2k Colour Specification Settings for JP2
    public static final int AW_JP2_CS_DEFAULT = -1;
    /**
     * Colour space codes start at 16. Minus one keeps the default.
     */
    public static final int AW_JP2_CS_sRGB = 16;
    public static final int AW_JP2_CS_GREYSCALE = 17;
    public static final int AW_JP2_CS_sYCC = 18;

    //FOR JP2 METADATA
    //JP2 UUID Length for the UUID INFO BOX
    public static final int AW_JP2_UUID_LENGTH = 16;

/* color_reserved1 can be used as an integer flags:
 *
 *      if ((flags & AW_JP2_COLOR_SKIP_SRGB_CONVERSION) != 0),
 *      then the JP2 File Header color box code WILL NOT translate YUV
 *      sub-sampled JP2 image to RGB .jpg thumbnail.
 */
    public static final int AW_JP2_COLOR_SKIP_SRGB_CONVERSION = 1;

    /******************
     * Error Related Members
     **/
    public static final int AW_J2K_ERROR_RESILIENT_MODE = 0;
    /**
     * Zero lets decoding go on past errors. One stops at errors.
     */
    public static final int AW_J2K_ERROR_STRICT_MODE = 1;

    /***************
     * Encoder Status Multi-Threading
     **/
    public static final int AW_J2K_ENCODER_NOT_STARTED = 0;   
    /**
     * Progress of an encoder running on its own thread, from zero (not started) to two (complete).
     */
    public static final int AW_J2K_ENCODER_IN_PROGRESS = 1; 
    public static final int AW_J2K_ENCODER_COMPLETE = 2;  

    /***************
     * Decoder Status Multi-Threading
     **/
    public static final int AW_J2K_DECODER_FULL_DECODE = 0;   
    /**
     * Zero means the whole image was decoded. One and two say whether a partial decode came from
     * truncated data or corrupted data.
     */
    public static final int AW_J2K_DECODER_PARTIAL_DECODE_TRUNCATION = 1; 
    public static final int AW_J2K_DECODER_PARTIAL_DECODE_CORRUPTION = 2;  

}
