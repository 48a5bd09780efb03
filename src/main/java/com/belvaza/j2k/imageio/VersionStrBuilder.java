package com.belvaza.j2k.imageio;

import com.belvaza.j2k.codec.engine.AwJ2k;
import com.belvaza.j2k.codec.engine.AwJ2kException;
import com.belvaza.j2k.codec.engine.AwLibraryVersionValue;

/**
 * Class for building version Strings.  As the class name implies,
 * this class can be used to build version strings from the Aware
 * Codec Library.
 */
public class VersionStrBuilder {

    /**
     * Returns version number of the Aware Codec Library
     * @return a <code>String</code> version string.
     */
    protected static String getAwJ2kVersion() {
	// A new codec is created just to query the version. A codec error yields the fallback string
	// instead of an exception.
	AwLibraryVersionValue versionVal = null;
	try { 
	    versionVal = new AwJ2k().AwJ2kGetLibraryVersion();
	} catch (AwJ2kException aJE) { return "UNKNOWN"; }

	return  Integer.toString(versionVal.getLibraryVersionId());    
    }

    /**
     * Same query as getAwJ2kVersion, but both the result and the fallback carry the package-style
     * prefix.
     */
    protected static String getAwJ2kImageIOVersion() {	
	AwLibraryVersionValue versionVal = null;
	try { 
	    versionVal = new AwJ2k().AwJ2kGetLibraryVersion();
	} catch (AwJ2kException aJE) { return "com_belvaza_j2k_imageio_UNKNOWN"; }

	return  ( "com_belvaza_j2k_imageio_" + 
		  versionVal.getLibraryVersionId());    
    }
}
