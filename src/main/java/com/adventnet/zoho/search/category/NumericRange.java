/*
 * Immutable pair of long bounds, kept exactly as passed in.
 */
package com.adventnet.zoho.search.category;

/**
 * A numeric facet range, both bounds inclusive; for time ranges the bounds are epoch
 * milliseconds.
 */
public class NumericRange {

    private final long startRange;
    private final long endRange;

    /**
     * A start greater than the end is accepted unchanged, which under inclusive bounds makes a
     * range that holds no value.
     */
    public NumericRange(long startRange, long endRange) {
        this.startRange = startRange;
        this.endRange = endRange;
    }

    public long getStartRange() {
        return startRange;
    }

    public long getEndRange() {
        return endRange;
    }
}
