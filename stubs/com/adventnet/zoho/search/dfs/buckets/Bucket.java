/*
 * Stand-in for a group-by bucket of one field: every distinct key gets an id (0, 1, ... in the
 * order the keys come) and a count summed over the shards; a bucket below the first level also
 * keeps the count of each (parent id, id) pair and the MeasureInfo of each pair. The buckets are
 * ranked by count (sort type 0) or by key (any other sort type), descending for sort order 1 and
 * ascending otherwise, ties by key ascending. java.util collections do the work.
 */
package com.adventnet.zoho.search.dfs.buckets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.adventnet.zoho.search.dfs.model.arrays.BigArrays;

public abstract class Bucket {

	private static final int SORT_BY_COUNT = 0;

	private static final int DESC = 1;

	private final String fieldName;

	private final BigArrays bigArrays;

	protected final boolean isMeasure;

	private final Map<Object, Integer> keyVsID;

	private final List<Object> keys;

	private int[] counts = new int[0];

	private Map<Integer, Map<Integer, Integer>> parentIDVsChildCounts;

	private Map<Long, MeasureInfo> measureInfos;

	protected Bucket(String fieldName, int cardinality, BigArrays bigArrays, boolean isMeasure) {
		this.fieldName = fieldName;
		this.bigArrays = bigArrays;
		this.isMeasure = isMeasure;
		this.keyVsID = new HashMap<>(Math.max(16, cardinality * 2));
		this.keys = new ArrayList<>(Math.max(16, cardinality));
	}

	public String getFieldName() {
		return fieldName;
	}

	/**
	 * Makes room for the pair counts and measure information of about cardinality pairs.
	 */
	public void initHash(int cardinality) {
		if (parentIDVsChildCounts == null) {
			parentIDVsChildCounts = new HashMap<>(Math.max(16, cardinality * 2));
			measureInfos = new HashMap<>(Math.max(16, cardinality * 2));
		}
	}

	protected int addKeyWithCount(Object key, int count) {
		Integer id = keyVsID.get(key);
		if (id == null) {
			id = keys.size();
			keyVsID.put(key, id);
			keys.add(key);
			counts = bigArrays.grow(counts, keys.size());
		}
		counts[id] += count;
		return id;
	}

	public int getCountByID(int id) {
		return counts[id];
	}

	public Object getKeyByID(int id) {
		return keys.get(id);
	}

	public void setParentIDVsCurrentWithCount(int parentID, int id, int count) {
		initHash(keys.size());
		parentIDVsChildCounts.computeIfAbsent(parentID, p -> new HashMap<>()).merge(id, count, Integer::sum);
	}

	public MeasureInfo getMeasureInfo(int parentID, int id) {
		initHash(keys.size());
		return measureInfos.computeIfAbsent(((long) parentID << 32) | (id & 0xffffffffL), pair -> new MeasureInfo());
	}

	/**
	 * The ids of the first size keys in the given order, with their counts.
	 */
	public LinkedHashMap<Integer, Integer> getTopParentBucket(int size, int sortOrder, int sortType) {
		Map<Integer, Integer> all = new HashMap<>();
		for (int id = 0; id < keys.size(); id++) {
			all.put(id, counts[id]);
		}
		return rank(all, size, sortOrder, sortType);
	}

	/**
	 * The ids of the keys seen under the parent id, at most size of them in the given order, with
	 * the counts they had under that parent.
	 */
	public LinkedHashMap<Integer, Integer> getSubBucket(Integer parentID, int size, int sortOrder, int sortType) {
		Map<Integer, Integer> children = parentIDVsChildCounts == null ? null : parentIDVsChildCounts.get(parentID);
		return rank(children == null ? new HashMap<>() : children, size, sortOrder, sortType);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private LinkedHashMap<Integer, Integer> rank(Map<Integer, Integer> idVsCount, int size, int sortOrder, int sortType) {
		Comparator<Map.Entry<Integer, Integer>> byKey = (a, b) -> ((Comparable) keys.get(a.getKey())).compareTo(keys.get(b.getKey()));
		Comparator<Map.Entry<Integer, Integer>> order;
		if (sortType == SORT_BY_COUNT) {
			Comparator<Map.Entry<Integer, Integer>> byCount = Map.Entry.comparingByValue();
			order = (sortOrder == DESC ? byCount.reversed() : byCount).thenComparing(byKey);
		} else {
			order = sortOrder == DESC ? byKey.reversed() : byKey;
		}
		LinkedHashMap<Integer, Integer> ranked = new LinkedHashMap<>();
		idVsCount.entrySet().stream().sorted(order).limit(Math.max(size, 0)).forEach(entry -> ranked.put(entry.getKey(), entry.getValue()));
		return ranked;
	}
}
