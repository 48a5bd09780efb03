/*
 * Describes one UUID info box: its index, a UUID byte array with a separate count, and a url byte
 * array. The arrays are kept by reference, and all values are set only in the constructor.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputUUIDInfoBoxValue 
{
	private int boxIndex;
	private byte[] UUIDdata;
	private int numUUIDs;
	private byte[] url;
	
	public AwInputUUIDInfoBoxValue(int boxIndex, byte[] UUIDData, int numUUIDs, byte[] url)
	{
		this.boxIndex = boxIndex;
		this.UUIDdata = UUIDData;
		this.numUUIDs = numUUIDs;
		this.url = url;
	}
	
	public int getNumUUIDs()
	{
		return numUUIDs;
	}
	
	public int getBoxIndex()
	{
		return boxIndex;
	}

	public byte[] getUUIDdata()
	{
		return UUIDdata;
	}

	public byte[] getUrl() 
	{
		return url;
	}
}
