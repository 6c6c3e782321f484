/*
 * Each is a plain sum or count, so values from several shards can simply be added.
 */
package com.adventnet.zoho.search.statistics;

/**
 * Keys of a shard's partial sums for the pairwise statistics: the sums of x, x², y, y² and xy,
 * and the number of points.
 */
public enum CommonStatisticsComponents {
    SUM_X, SUM_XX, SUM_Y, SUM_YY, SUM_XY, COUNT
}
