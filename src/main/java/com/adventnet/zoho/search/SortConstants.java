/*
 * String keys for five sort types: relevance, time, field, expression and radial.
 */
package com.adventnet.zoho.search;

public class SortConstants
{
	public static final String RELEVANCE_SORT_TYPE = "relevance";
	public static final String TIME_SORT_TYPE = "time";
	public static final String FIELD_SORT_TYPE = "field";
	public static final String EXPRESSION_SORT_TYPE = "expr";
	public static final String RADIAL_SORT_TYPE = "radial";

}
