/*
 * Shared numeric limits, sort codes and month names. GroupByAggregator takes its default size,
 * bucket threshold, sort order and sort type from here.
 */
package com.adventnet.zoho.search.aggregations;

public class AggregateConstants
{
	/**
	 * Bucket threshold of the group-by fields that do not read one from config (numeric date
	 * fields).
	 */
	public static final int BUCKET_THRESHOLD = 1000;

	/**
	 * Largest size of a group-by with additional fields or measures.
	 */
	public static final int GROUP_BY_UPPER_LIMIT = 100;

	/**
	 * Values of "sorttype" and "sortorder": by default the buckets are sorted by count,
	 * descending.
	 */
	public static final int SORT_BY_COUNT = 0;
	/**
	 * Only the default codes are defined here; other sort types and ascending order have no
	 * constant.
	 */
	public static final int DESC = 1;

	/**
	 * Month names by month number of a MONTH date bucket key, January being 0 as in
	 * Calendar.MONTH.
	 */
	public static final String[] MONTHS = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
}
