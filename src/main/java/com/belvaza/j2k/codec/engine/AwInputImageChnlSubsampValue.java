/*
 * Holds Y and X subsampling factors set once. The constructor takes Y before X, so swapping the
 * arguments silently swaps what the two getters return.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputImageChnlSubsampValue 
{
	private int input_Y_subsampling;
	private int input_X_subsampling;
	
	public AwInputImageChnlSubsampValue(int input_Y_subsampling, int input_X_subsampling)
	{
		this.input_Y_subsampling = input_Y_subsampling;
		this.input_X_subsampling = input_X_subsampling;
	}
	
	public int getYSubsampling()
	{
	   return input_Y_subsampling;
	}
	
	public int getXSubsampling()
	{
       return input_X_subsampling;
	}

}
