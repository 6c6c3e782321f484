/*
 * Stand-in for the persistence framework's holder of a generated column value: a new Row holds one
 * for each generated column, and PersistenceImpl fills it in when the row is added to MariaDB.
 */
package com.adventnet.persistence.internal;

public class UniqueValueHolder {

	private volatile Object value;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
