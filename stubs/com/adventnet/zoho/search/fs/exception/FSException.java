/*
 * Stand-in for the distributed file system client's checked exception: a message, an optional
 * cause and an int error code (0 when none is given). Plain java.lang.Exception underneath.
 */
package com.adventnet.zoho.search.fs.exception;

public class FSException extends Exception {

	private final int errorCode;

	public FSException(String message) {
		this(message, null, 0);
	}

	public FSException(String message, Throwable cause) {
		this(message, cause, 0);
	}

	public FSException(String message, int errorCode) {
		this(message, null, errorCode);
	}

	public FSException(String message, Throwable cause, int errorCode) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
