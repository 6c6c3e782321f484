/*
 * Stand-in for the persistence framework's data-access failure: wraps the SQLException of a
 * statement run on MariaDB through JDBC.
 */
package com.adventnet.persistence;

public class DataAccessException extends Exception {

	public DataAccessException(String message) {
		super(message);
	}

	public DataAccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
