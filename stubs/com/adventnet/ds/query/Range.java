/*
 * Stand-in for the query framework's range: rows from startIndex (1 is the first row; callers also
 * pass 0 for the first) on, numOfObjects of them; rendered as LIMIT ?, ? in MySQL SQL.
 */
package com.adventnet.ds.query;

public class Range {

	private final int startIndex;

	private final int numOfObjects;

	public Range(int startIndex, int numOfObjects) {
		this.startIndex = startIndex;
		this.numOfObjects = numOfObjects;
	}

	/**
	 * The number of rows skipped (the SQL offset).
	 */
	public int getOffset() {
		return Math.max(startIndex - 1, 0);
	}

	public int getNumOfObjects() {
		return numOfObjects;
	}
}
