/*
 * Describes one metadata box by its type and index. Its payload and uuid byte arrays are kept by
 * reference rather than copied, and every field is set only in the constructor.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputMetadataBoxValue 
{
	private int boxType;
	private int boxIndex;
	private byte[] metadata;
	private byte[] uuid;
	
	public AwInputMetadataBoxValue(int boxType, int boxIndex, byte[] metadata, byte[] uuid)
	{
		this.boxType = boxType;
		this.boxIndex = boxIndex;
		this.metadata = metadata;
		this.uuid = uuid;
	}
	
	public int getBoxType()
	{
		return boxType;
	}
	
	public int getBoxIndex()
	{
		return boxIndex;
	}
	
	public byte[] getMetadata()
	{
		return metadata;
	}
	
	public byte[] getUuid()
	{
		return uuid;
	}
}
