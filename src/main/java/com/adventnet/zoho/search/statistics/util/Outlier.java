/*
 * Holds one result of OutlierAnalyzer. The fields are package-private and final, so only code in
 * this package can read them and none can change them after construction.
 */
package com.adventnet.zoho.search.statistics.util;

/**
 * One outlier bucket found by OutlierAnalyzer: its key, its value and whether it lies above
 * ("HIGH") or below ("LOW") the rest.
 */
public class Outlier {

    final String id;
    final double value;
    final String type;

    public Outlier(String id, double value, String type) {
        this.id = id;
        this.value = value;
        this.type = type;
    }
}
