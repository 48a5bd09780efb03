/*
 * Reports an image's column count, row count, bits per pixel and channel count, all fixed at
 * construction. The constructor order is columns, rows, bits, then channels. Because all four are
 * ints, a call with the values in the wrong order still compiles and silently mislabels them.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputImageInfoValue 
{
	private int numOutputImageCols;
	private int numOutputImageRows;
	private int numOutputBitsPerPixel;    	
	private int numOutputChannels;    
	
	public AwInputImageInfoValue(int numOutputImageCols, int numOutputImageRows, int numOutputBitsPerPixel, int numOutputChannels)
	{
		this.numOutputImageCols = numOutputImageCols;
		this.numOutputImageRows = numOutputImageRows;
		this.numOutputBitsPerPixel = numOutputBitsPerPixel;
		this.numOutputChannels = numOutputChannels;    
	}
	
	public int getNumOutputImageCols()
	{
		return numOutputImageCols;
	}
	
	public int getNumOutputImageRows()
	{
		return numOutputImageRows;
	}
	
	public int getNumOutputBitsPerPixel()
	{
		return numOutputBitsPerPixel;
	}
	
	public int getNumOutputChannels()
	{
		return numOutputChannels;
	}
}
