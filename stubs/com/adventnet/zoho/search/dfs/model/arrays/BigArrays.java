/*
 * Stand-in for the data nodes' allocator of the large arrays that group-by buckets keep their
 * counts in: it hands out int arrays grown by half again, so adding keys one by one stays cheap.
 */
package com.adventnet.zoho.search.dfs.model.arrays;

import java.util.Arrays;

public class BigArrays {

	public int[] grow(int[] array, int minSize) {
		if (array.length >= minSize) {
			return array;
		}
		return Arrays.copyOf(array, Math.max(minSize, array.length + (array.length >> 1) + 16));
	}
}
