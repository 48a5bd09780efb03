/*
 * Pairs a box type with a number of metadata boxes for that type. Both values are set once in the
 * constructor.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputNumMetadataBoxesValue 
{
	private int boxType;
	private int numMetadataBoxes;
	
	public AwInputNumMetadataBoxesValue(int boxType, int numMetadataBoxes)
	{
		this.boxType = boxType;
		this.numMetadataBoxes = numMetadataBoxes;
	}
	
	public int getBoxType() 
	{
		return boxType;
	}
	
	public int getNumMetadataBoxes()
	{
		return numMetadataBoxes;
	}
}
