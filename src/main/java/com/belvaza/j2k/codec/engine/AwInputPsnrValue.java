/*
 * Pairs a layer index with a float PSNR. The constructor takes the index before the value.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputPsnrValue 
{
	private float psnr;
	private int layer_index;
	
	public AwInputPsnrValue(int layer_index, float psnr)
	{
		this.psnr = psnr;
		this.layer_index = layer_index;
	}
	
	public float getPsnr()
	{
		return psnr;
	}
	
	public int getLayer_index()
	{
		return layer_index;
	}
}
