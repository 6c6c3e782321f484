/*
 * Enums for the kinds, bucket measures, date granularities, outlier methods and field data types
 * that a statistics request names. The four name lookups work alike: each trims the name, compares
 * it without regard to case with every constant's name in declaration order, and returns null when
 * none matches, so the caller must check for null.
 */
package com.adventnet.zoho.search.statistics;

/**
 * Statistics kinds. Their names are also the names of the matching searchanalytics.Type kinds.
 */
public enum Type {
    CORRELATION,
    COEFFICIENT_OF_VARIATION,
    STD_DEVIATION,
    CONTRIBUTION,
    TIME_OVER_TIME_GROWTH,
    OUTLIERS_DETECTION,
    SKEWNESS,
    TREND_ANALYSIS,
    FORECASTING,
    SEASONALITY_DETECTION;

    /**
     * Case-insensitive; null for an unknown name.
     */
    public static Type getStatisticType(String statisticsType) {
        for (Type type : values()) {
            // The name must not be null, since it is trimmed first; " trend_analysis " finds
            // TREND_ANALYSIS.
            if (type.name().equalsIgnoreCase(statisticsType.trim())) {
                return type;
            }
        }
        return null;
    }

    /**
     * Measure of the group-by buckets a statistic is computed on.
     */
    public enum MeasureType {
        COUNT, MAX, MIN, SUM, AVG;

        /**
         * Case-insensitive; null for an unknown name.
         */
        public static MeasureType getMeasureType(String measureType) {
            for (MeasureType type : values()) {
                // " avg" gives AVG; "average" matches no constant and gives null.
                if (type.name().equalsIgnoreCase(measureType.trim())) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Size of a date bucket, from the granularity of the request ("day", "week"...).
     */
    public enum TimeGranularity {
        DAY, WEEK, MONTH, QUARTER, YEAR;

        /**
         * Case-insensitive; null for an unknown name.
         */
        public static TimeGranularity getIntervalType(String intervalType) {
            for (TimeGranularity granularity : values()) {
                // " Month " gives MONTH; "hour" has no constant and gives null.
                if (granularity.name().equalsIgnoreCase(intervalType.trim())) {
                    return granularity;
                }
            }
            return null;
        }
    }

    /**
     * AUTO lets OutlierAnalyzer choose one of the others from the data.
     */
    public enum OutlierMethods {
        AUTO, MAD, Z_SCORE, IQR;

        /**
         * Case-insensitive; null for an unknown name.
         */
        public static OutlierMethods getOutlierMethod(String method) {
            for (OutlierMethods outlierMethod : values()) {
                if (outlierMethod.name().equalsIgnoreCase(method.trim())) {
                    return outlierMethod;
                }
            }
            return null;
        }
    }

    /**
     * The same values as aggregations.Type.FieldDataType, since the group-by of a statistic gets
     * them: 1 numeric, 2 string, 3 decimal.
     */
    public enum FieldDataType {
        NUMERIC(1), STRING(2), DECIMAL(3);

        private final int value;

        FieldDataType(int value) {
            this.value = value;
        }

        /**
         * Returns the code itself, e.g. 3 for DECIMAL; the constants carry no other data.
         */
        public int getValue() {
            return value;
        }
    }
}
