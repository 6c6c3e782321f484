/*
 * Implemented by statistics that need a group-by, so callers can fetch it without knowing the
 * concrete class.
 */
package com.adventnet.zoho.search.statistics;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;

/**
 * A statistic computed on the buckets of a group-by over its dimension field.
 */
public interface AggregatorProvider {

    GroupByAggregator getAggregator();
}
