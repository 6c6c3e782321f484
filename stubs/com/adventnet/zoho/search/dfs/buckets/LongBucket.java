/*
 * Stand-in for the group-by bucket of a whole-number field (see Bucket).
 */
package com.adventnet.zoho.search.dfs.buckets;

import com.adventnet.zoho.search.dfs.model.arrays.BigArrays;

public class LongBucket extends Bucket {

	public LongBucket(String fieldName, int cardinality, BigArrays bigArrays, boolean isMeasure) {
		super(fieldName, cardinality, bigArrays, isMeasure);
	}

	public int addInBucketWithCountAndGetID(long value, int count) {
		return addKeyWithCount(value, count);
	}
}
