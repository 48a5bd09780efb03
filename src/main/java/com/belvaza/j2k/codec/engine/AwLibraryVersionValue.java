/*
 * Pairs a version byte array with an integer id, both set once in the constructor and returned by
 * getters; the array reference is stored as given, without copying.
 */
package com.belvaza.j2k.codec.engine;

public class AwLibraryVersionValue
{

    private byte[] libraryVersion;
    private int libraryVersionId;

    public AwLibraryVersionValue(byte[] libraryVersion, int libraryVersionId)
    {
        this.libraryVersion = libraryVersion;
        this.libraryVersionId = libraryVersionId;
    }

    public byte[] getLibraryVersion()
    {
        return libraryVersion;
    }

    public int getLibraryVersionId()
    {
        return libraryVersionId;
    }
}
