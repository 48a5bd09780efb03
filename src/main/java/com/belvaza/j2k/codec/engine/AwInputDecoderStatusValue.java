/*
 * Wraps a single decoder status integer, set once and returned by its getter.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputDecoderStatusValue 
{
	private int decoderStatus;
	
	public AwInputDecoderStatusValue(int decoderStatus)
	{
		this.decoderStatus = decoderStatus;
	}
	
	public int getDecoderStatus()
	{
		return decoderStatus;
	}

}
