/*
 * Holds an image as a byte array plus its used length, rows, columns, channels and bits per pixel.
 * The constructor stores every argument as given, with no checks or copying, and each getter
 * returns one stored value.
 */
package com.belvaza.j2k.codec.engine;

public class AwOutputImageRawValue
{

    private byte[] image;
    /**
     * Kept apart from image.length and never checked against it, so a caller reading samples
     * should bound loops by this value.
     */
    private int imageLength;
    private int numRows;
    private int numCols;
    private int numChannels;
    private int numBitsPerPixel;

    public AwOutputImageRawValue(byte[] image, int imageLength, int numRows, int numCols, int numChannels, int numBitsPerPixel)
    {
        this.image = image;
        this.imageLength = imageLength;
        this.numRows = numRows;
        this.numCols = numCols;
        this.numChannels = numChannels;
        this.numBitsPerPixel = numBitsPerPixel;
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

    public int getNumBitsPerPixel()
    {
        return numBitsPerPixel;
    }
}
