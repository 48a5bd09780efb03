/*
 * Base result pairing an image byte array with a separate used length; the tile-part result
 * subclass adds an encoder status on top of these two values.
 */
package com.belvaza.j2k.codec.engine;

public class AwOutputImageValue
{

    private byte[] image;
    private int imageLength;

    public AwOutputImageValue(byte[] image, int imageLength)
    {
        this.image = image;
        this.imageLength = imageLength;
    }

    public byte[] getImage()
    {
        return image;
    }

    public int getImageLength()
    {
        return imageLength;
    }


}
