package com.belvaza.j2k.codec.engine;

/**
 * An Error rather than an Exception, so catch blocks for Exception, including the AwJ2kException
 * handler in the writer, do not intercept it.
 */
public class AwJ2kCriticalException extends Error {

	private static final long serialVersionUID = 1L;

	public AwJ2kCriticalException(final String errorMessage) {
		super(errorMessage);
	}

}
