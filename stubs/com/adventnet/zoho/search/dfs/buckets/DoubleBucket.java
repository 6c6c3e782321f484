/*
 * Stand-in for the group-by bucket of a decimal field (see Bucket).
 */
package com.adventnet.zoho.search.dfs.buckets;

import com.adventnet.zoho.search.dfs.model.arrays.BigArrays;

public class DoubleBucket extends Bucket {

	public DoubleBucket(String fieldName, int cardinality, BigArrays bigArrays, boolean isMeasure) {
		super(fieldName, cardinality, bigArrays, isMeasure);
	}

	public int addInBucketWithCountAndGetID(double value, int count) {
		return addKeyWithCount(value, count);
	}
}
