package com.belvaza.j2k.imageio;

import javax.imageio.ImageReadParam;

    /**
     * Defines the <code>ImageReadParam</code> to be used for JPEG 2000 images. Encompasses the parameters associated with JPEG 2000 images, such
     * as the decoding rate or resolution. All such specific-JPEG 2000 parameters are set to default values which will "turn off" the
     * decoding option.
     * 
     * @see javax.imageio.ImageReadParam
     */
    public class J2KImageReadParam extends ImageReadParam { 

      /** The reduction factor related to the decoding rate. */
      private double decodingRate = Double.MAX_VALUE;

      /** The reduction factor related to the resolution. */
      private int resolution = -1;

      /** Whether setting the source render size is supported or not. */
      public boolean canSetSourceRenderSize = true;

      /**
       * Sets the decoding rate for the read image.
       * 
       * @param rate
       *            the rate to use when decoding the image.
       */
      public void setDecodingRate(double rate) {
        // Any value is stored unchecked; Double.MAX_VALUE means no reduction.
        this.decodingRate = rate;
      }

      /**
       * Returns the decoding rate currently set; default is <code>Double.MAX_VALUE</code> i.e. no reduction factor is set.
       * 
       * @return The decoding rate.
       */
      public double getDecodingRate() {
        return this.decodingRate;
      }

      /**
       * Sets the resolution level of the read image. Values below -1 are replaced by -1.
       * 
       * @param level
       *            the level to use when decoding the image.
       */
      public void setResolution(int level) {
        // Clamps so -1 is the lowest stored value: setResolution(-5) stores -1.
        this.resolution = Math.max(level, -1);
      }

      /**
       * Returns the resolution currently set; default is -1.
       * 
       * @return The resolution to use when decoding the image.
       */
      public int getResolution() {
        return this.resolution;
      }

      @Override
      public boolean canSetSourceRenderSize() {
        // Public field lets callers switch off render-size support per instance.
        return this.canSetSourceRenderSize;
      }
    }
