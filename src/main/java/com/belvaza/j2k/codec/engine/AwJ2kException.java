/*
 * A checked exception, so callers of methods that declare it must catch or rethrow it.
 */
package com.belvaza.j2k.codec.engine;

public class AwJ2kException extends Exception
{

	public AwJ2kException(String description)
	{
	  super(description);
	}
}
