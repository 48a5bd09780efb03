/*
 * Holds an image as a short array, one 16-bit element per slot, together with its row, column and
 * channel counts and the bits allocated per pixel. All values are set once by the constructor and
 * returned unchanged by getters.
 */
package com.belvaza.j2k.codec.engine;

public class AwOutputImageRawShortValue
{

    private short[] image;
    /**
     * Stored separately from image.length, and the constructor never compares the two, so this
     * count and the array size can differ.
     */
    private int imageLength;
    private int numRows;
    private int numCols;
    private int numChannels;
    /**
     * Taken as passed; nothing here ties it to the 16-bit width of each short element.
     */
    private int numBitsPerPixelAllocated;

    public AwOutputImageRawShortValue(short[] image, int imageLength, int numRows, int numCols, int numChannels, int numBitsPerPixelAllocated)
    {
        this.image = image;
        this.imageLength = imageLength;
        this.numRows = numRows;
        this.numCols = numCols;
        this.numChannels = numChannels;
        this.numBitsPerPixelAllocated = numBitsPerPixelAllocated;
    }

    public short[] getImage()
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
