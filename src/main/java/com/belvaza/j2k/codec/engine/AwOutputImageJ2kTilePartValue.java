/*
 * Extends the byte-array-plus-length result with an integer encoder status, so an encoded
 * tile-part chunk and that status are returned together.
 */
package com.belvaza.j2k.codec.engine;

public class AwOutputImageJ2kTilePartValue extends AwOutputImageValue
{

    private int encoderStatus;

    public AwOutputImageJ2kTilePartValue(byte[] image, int imageLength, int encoderStatus)
    {
        super(image, imageLength);
        this.encoderStatus = encoderStatus;
    }

    public int getEncoderStatus()
    {
        return encoderStatus;
    }
}
