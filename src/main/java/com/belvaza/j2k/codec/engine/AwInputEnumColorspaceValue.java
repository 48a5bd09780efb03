/*
 * Holds one enumerated colorspace number, set at construction and returned unchanged.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputEnumColorspaceValue 
{
	private int enumColorspace;
	
	public AwInputEnumColorspaceValue(int enumColorspace)
	{
		this.enumColorspace = enumColorspace;
	}

	public int getEnumColorspace()
	{
		return enumColorspace;
	}
}
