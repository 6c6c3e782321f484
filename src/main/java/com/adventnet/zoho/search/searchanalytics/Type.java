/*
 * Lists the analytics kinds, each tagged with a category that isAggregation and isStatistics test,
 * and maps request text to a kind.
 */
package com.adventnet.zoho.search.searchanalytics;

/**
 * Every analytics kind a request can name, in its category. Aggregation kinds share their names
 * with aggregations.Type and statistics kinds with statistics.Type, which the reducers rely on.
 */
public enum Type {
    MAX(Category.AGGREGATION),
    MIN(Category.AGGREGATION),
    SUM(Category.AGGREGATION),
    AVG(Category.AGGREGATION),
    CARDINALITY(Category.AGGREGATION),
    PERCENTILE(Category.AGGREGATION),
    GROUPBY(Category.AGGREGATION),
    CORRELATION(Category.STATISTICS),
    COEFFICIENT_OF_VARIATION(Category.STATISTICS),
    STD_DEVIATION(Category.STATISTICS),
    CONTRIBUTION(Category.STATISTICS),
    TIME_OVER_TIME_GROWTH(Category.STATISTICS),
    OUTLIERS_DETECTION(Category.STATISTICS),
    SKEWNESS(Category.STATISTICS),
    TREND_ANALYSIS(Category.STATISTICS),
    FORECASTING(Category.STATISTICS),
    SEASONALITY_DETECTION(Category.STATISTICS);

    public enum Category {
        AGGREGATION, STATISTICS
    }

    /**
     * Each kind has exactly one category, so isAggregation and isStatistics are never both true.
     */
    private final Category category;

    Type(Category category) {
        this.category = category;
    }

    public boolean isAggregation() {
        return category == Category.AGGREGATION;
    }

    public boolean isStatistics() {
        return category == Category.STATISTICS;
    }

    /**
     * Case-insensitive; null for an unknown name.
     */
    public static Type getAnalyticsType(String analyticsType) {
        // A linear scan over all kinds that trims the input each time, so surrounding spaces are
        // ignored. Example: " GroupBy " trims to GroupBy and matches GROUPBY, while "group_by"
        // matches nothing and gives null.
        for (Type type : values()) {
            if (type.name().equalsIgnoreCase(analyticsType.trim())) {
                return type;
            }
        }
        return null;
    }
}
