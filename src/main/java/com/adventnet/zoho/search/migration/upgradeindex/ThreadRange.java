/*
 * Maps a count of idle threads to a band with long min and max bounds; the bands are contiguous,
 * from 1 to 250,000 up to 1,000,001 to Long.MAX_VALUE.
 */
package com.adventnet.zoho.search.migration.upgradeindex;

public class ThreadRange {
    public final long min;
    public final long max;

    private ThreadRange(long min, long max) {
        this.min = min;
        this.max = max;
    }

    public static ThreadRange forIdleThreads(int idle) {
        // Higher idle counts select higher bands: 3 gives 750,001 to 1,000,000, while 0, 1 or 5
        // fall back to 1 to 250,000.
        return switch (idle) {
            case 2 -> new ThreadRange(250_001L, 750_000L);
            case 3 -> new ThreadRange(750_001L, 1_000_000L);
            case 4 -> new ThreadRange(1_000_001L, Long.MAX_VALUE);
            default -> new ThreadRange(1L, 250_000L); // fallback for any other count
        };
    }
}
