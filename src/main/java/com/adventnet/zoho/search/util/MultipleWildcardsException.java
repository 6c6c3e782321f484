/*
 * Checked exception that carries only a message to its catcher.
 */
package com.adventnet.zoho.search.util;

public class MultipleWildcardsException extends Exception {
	public MultipleWildcardsException(String message) {
		super(message);
	}
}
