/*
 * Extends Error, not Exception, so catch blocks written for Exception do not catch it.
 */
package com.belvaza.j2k.codec.engine;

public class AwJ2kCriticalException extends Error
{

	private static final long serialVersionUID = 1L;

	public AwJ2kCriticalException(String description)
	{
	  super(description);
	}
}
