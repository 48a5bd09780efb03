/*
 * Subclasses supply ImageCallback, which receives image data as a byte array.
 */
package com.belvaza.j2k.codec.engine;

public abstract class AwJ2kImageCallback 
{
  public abstract void ImageCallback(final byte[] imageBytes);
}
