/*
 * Holds a count of comments, set at construction and returned by its getter.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputNumCommentsInfoValue 
{
	private int outputNumComments;

	public AwInputNumCommentsInfoValue(int outputNumComments)
	{
		this.outputNumComments = outputNumComments;
	}
	
	public int getOutputNumComments()
	{
		return outputNumComments;
	}
}
