/*
 * Checked exception that carries no message or cause.
 */
package com.adventnet.zoho.search.util;

public class ResourceDirectoryException extends Exception{

	public ResourceDirectoryException() {}

}
