/*
 * Wraps an ordered array of Sort objects plus a similarity code, and renders both as text. The
 * default array holds one no-arg Sort, meaning relevance, so a freshly built config always has one
 * sort. The single-Sort setter wraps its argument into a one-element array.
 */
package com.adventnet.zoho.search;

import java.util.Arrays;

/**
 * The sorts of a search, applied in order, and the similarity the score is computed with
 * (0 the default). Without sorts given it sorts by relevance.
 */
public class SortConfig {

    /**
     * Each instance builds its own default Sort, so two configs never share it.
     */
    private Sort[] sorts = {new Sort()};
    private int similarityType;

    public SortConfig() {
    }

    public SortConfig(Sort sort) {
        setSorts(sort);
    }

    public SortConfig(Sort[] sorts) {
        setSorts(sorts);
    }

    public Sort[] getSorts() {
        return sorts;
    }

    public void setSorts(Sort sort) {
        this.sorts = new Sort[]{sort};
    }

    public void setSorts(Sort[] sorts) {
        // Stored as given, not copied; an empty array prints as sorts=[].
        this.sorts = sorts;
    }

    public int getSimilarityType() {
        return similarityType;
    }

    public void setSimilarityType(int similarityType) {
        this.similarityType = similarityType;
    }

    @Override
    public String toString() {
        // Example: a default config prints {similarityType=0, sorts=[{criteria=0, desc=false}]}.
        StringBuilder sb = new StringBuilder("{similarityType=").append(similarityType).append(", sorts=[");
        for (Sort sort : sorts) {
            sb.append("{criteria=").append(sort.getSortCriteria()).append(", desc=").append(sort.isDesc());
            // Fields and the expression are appended only when set, so a relevance sort prints
            // just its criterion and direction.
            if (sort.getSortFields() != null) {
                sb.append(", fields=").append(Arrays.toString(sort.getSortFields()));
            }
            if (sort.getScoringExpr() != null) {
                sb.append(", expr=").append(sort.getScoringExpr());
            }
            sb.append('}');
        }
        return sb.append("]}").toString();
    }
}
