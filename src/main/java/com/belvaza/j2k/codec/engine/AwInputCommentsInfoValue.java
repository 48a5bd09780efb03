/*
 * Bundles one comment's bytes with its length, type and location, all set once in the constructor
 * and only read afterwards.
 */
package com.belvaza.j2k.codec.engine;

public class AwInputCommentsInfoValue 
{
	/**
	 * The array is kept by reference, not copied, so changes made through the caller's array show
	 * through the getter. Nothing ties its size to the separate length value.
	 */
	private byte[] outputCommentBuffer;
    private int outputCommentLength;
    private int outputCommentType;
    private int outputCommentLocation;
    
    public AwInputCommentsInfoValue(byte[] outputCommentBuffer, int outputCommentLength, int outputCommentType, int outputCommentLocation)
    {
    	this.outputCommentBuffer = outputCommentBuffer;
    	this.outputCommentLength = outputCommentLength;
    	this.outputCommentType = outputCommentType;
    	this.outputCommentLocation = outputCommentLocation;
    }
    
    public byte[] getOutputCommentBuffer()
    {
    	return outputCommentBuffer;
    }

    public int getOutputCommentLength()
    {
    	return outputCommentLength;
    }

    public int getOutputCommentType()
    {
    	return outputCommentType;
    }
    
    public int getOutputCommentLocation()
    {
    	return outputCommentLocation;
    }
}
