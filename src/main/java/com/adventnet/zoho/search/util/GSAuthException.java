/*
 * Checked exception that offers the three standard Exception constructors and adds no fields.
 */
package com.adventnet.zoho.search.util;

public class GSAuthException extends Exception
{

	public GSAuthException()
	{
		super();
	}

	public GSAuthException(String inMessage)
	{
		super(inMessage);
	}

	public GSAuthException(String message, Throwable throwable)
	{
		super(message, throwable);
	}

}
