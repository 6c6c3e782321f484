/*
 * Mutable holder of the settings that IrrelevantResultsFilter reads to choose and tune its cutoff
 * strategy, with defaults that apply until a setter is called.
 */
package com.adventnet.zoho.search.reranker;

import com.adventnet.zoho.search.util.SearchDFSConstants;

public class RAGConfiguration {
    private SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE irrelevantFilterType = SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE.NONE;
    /**
     * Absolute score floor used by PERCENTAGE, by BAND_PERCENTILE, and by the fallback that
     * combines the floor with the mean.
     */
    private double percentageCutOff = 0.10;

    /**
     * Largest allowed absolute drop from the first result's score under RELATIVE_GAP.
     */
    private double relativeGap = 0.5;
    /**
     * Fraction of the list length that picks the cutoff position under BAND_PERCENTILE.
     */
    private double percentile = 0.4;

    /**
     * Consulted only by the bucket strategy, where it decides the keyword promotion.
     */
    private QueryContextClassifier.QueryContextLevel queryContextLevel = QueryContextClassifier.QueryContextLevel.HIGH_CONTEXT;

    public SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE getIrrelevantFilterType() {
        return irrelevantFilterType;
    }

    public void setIrrelevantFilterType(SearchDFSConstants.IRRELEVANT_CUTOFF_TYPE irrelevantFilterType) {
        this.irrelevantFilterType = irrelevantFilterType;
    }

    public double getPercentageCutOff() {
        return percentageCutOff;
    }

    public void setPercentageCutOff(double percentageCutOff) {
        this.percentageCutOff = percentageCutOff;
    }

    public double getRelativeGap() {
        return relativeGap;
    }

    public void setRelativeGap(double relativeGap) {
        this.relativeGap = relativeGap;
    }

    public double getPercentile() {
        return percentile;
    }

    public void setPercentile(double percentile) {
        this.percentile = percentile;
    }

    public QueryContextClassifier.QueryContextLevel getQueryContextLevel() {
        return queryContextLevel;
    }

    public void setQueryContextLevel(QueryContextClassifier.QueryContextLevel queryContextLevel) {
        this.queryContextLevel = queryContextLevel;
    }
}
