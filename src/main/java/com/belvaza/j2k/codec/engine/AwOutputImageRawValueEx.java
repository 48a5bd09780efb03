/*
 * Holds the same byte-array image, used length, rows, columns and channels as the plain raw
 * result. The difference is that the last value is reported as bits allocated per pixel rather
 * than bits per pixel. Everything is fixed at construction and returned by getters.
 */
package com.belvaza.j2k.codec.engine;

public class AwOutputImageRawValueEx
{

    private byte[] image;
    /**
     * The constructor does not check this against image.length, so the two may differ.
     */
    private int imageLength;
    private int numRows;
    private int numCols;
    private int numChannels;
    private int numBitsPerPixelAllocated;

    public AwOutputImageRawValueEx(byte[] image, int imageLength, int numRows, int numCols, int numChannels, int numBitsPerPixelAllocated)
    {
        this.image = image;
        this.imageLength = imageLength;
        this.numRows = numRows;
        this.numCols = numCols;
        this.numChannels = numChannels;
        this.numBitsPerPixelAllocated = numBitsPerPixelAllocated;
    }

    public byte[] getImage()
    {
        return image;
    }

    public int getImageLength()
    {
        return imageLength;
    }

    public int getNumRows()
    {
        return numRows;
    }

    public int getNumCols()
    {
        return numCols;
    }

    public int getNumChannels()
    {
        return numChannels;
    }

    public int getNumBitsPerPixelAllocated()
    {
        return numBitsPerPixelAllocated;
    }
}
