/*
 * Stand-in for the group-by bucket of a text field (see Bucket): a key is the UTF-8 text of the
 * given byte slice.
 */
package com.adventnet.zoho.search.dfs.buckets;

import java.nio.charset.StandardCharsets;

import com.adventnet.zoho.search.dfs.model.arrays.BigArrays;

public class StringBucket extends Bucket {

	public StringBucket(String fieldName, int cardinality, BigArrays bigArrays, boolean isMeasure) {
		super(fieldName, cardinality, bigArrays, isMeasure);
	}

	public int addInBucketWithCountAndGetID(byte[] bytes, int hash, int offset, int length, int count) {
		return addKeyWithCount(new String(bytes, offset, length, StandardCharsets.UTF_8), count);
	}
}
