/*
 * Carries the geometry of a raw image result (rows, columns, channels and bits per pixel), fixed
 * at construction and read back through getters without any validation.
 */
package com.belvaza.j2k.codec.engine;

public class AwOutputImageFileRawValue
{

    private int numRows;
    private int numCols;
    private int numChannels;
    private int numBitsPerPixel;

    /**
     * Arguments are stored in the order rows, columns, channels, bits; swapping the first two
     * would transpose the reported size.
     */
    public AwOutputImageFileRawValue(int numRows, int numCols, int numChannels, int numBitsPerPixel)
    {
        this.numRows = numRows;
        this.numCols = numCols;
        this.numChannels = numChannels;
        this.numBitsPerPixel = numBitsPerPixel;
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

    public int getNumBitsPerPixel()
    {
        return numBitsPerPixel;
    }


}
