/*
 * Holds one int returned by getOutputProgOffset, fixed when the object is built.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputProgByteCountValue 
{
	private int outputProgOffset;
	
	public AwInputProgByteCountValue(int outputProgOffset)
	{
		this.outputProgOffset = outputProgOffset;
	}
	
	public int getOutputProgOffset()
	{
	return outputProgOffset;
	}
}
