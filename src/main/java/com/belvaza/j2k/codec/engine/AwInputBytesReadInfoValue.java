/*
 * Holds one byte count, set at construction and returned unchanged by its getter.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputBytesReadInfoValue 
{
	private int outputNumBytesRead;
	
	public AwInputBytesReadInfoValue(int outputNumBytesRead)
	{
		this.outputNumBytesRead = outputNumBytesRead;
	}
	
	public int getOutputNumBytesRead()
	{
		return outputNumBytesRead;
	}
}
