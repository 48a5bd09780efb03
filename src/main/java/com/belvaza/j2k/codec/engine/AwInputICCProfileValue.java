/*
 * Holds an ICC profile byte array by reference, without copying it.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputICCProfileValue 
{
	private byte[] iccData;
	
	public AwInputICCProfileValue(byte[] iccData)
	{
		this.iccData = iccData;
	}
	
	public byte[] getICCData()
	{
		return iccData;
	}

}
