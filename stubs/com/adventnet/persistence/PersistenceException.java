/*
 * Stand-in for the persistence framework's failure of its own machinery (here: the value
 * generators of SequenceGeneratorRepository, which read MariaDB through JDBC).
 */
package com.adventnet.persistence;

public class PersistenceException extends Exception {

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
