/*
 * Stand-in for the persistence framework's sequence generator: the next value of a generated
 * column, counted in this process from the column's highest value in MariaDB (and the table's
 * AUTO_INCREMENT), read once through JDBC.
 */
package com.adventnet.db.persistence;

import java.util.concurrent.atomic.AtomicLong;

public class SequenceGenerator {

	private final AtomicLong lastValue;

	public SequenceGenerator(long lastValue) {
		this.lastValue = new AtomicLong(lastValue);
	}

	public Object nextValue() {
		return lastValue.incrementAndGet();
	}
}
