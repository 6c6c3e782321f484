/*
 * Base of every statistics input. The constructor fixes the name, kind and field types, while the
 * order id, dimension field and measure fields are filled in later through setters.
 */
package com.adventnet.zoho.search.statistics;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One requested statistic: its name, kind, the types of its fields (field name to
 * Type.FieldDataType value), its dimension and measure fields and its place in the request.
 */
public abstract class StatisticsInput {

    private final String statisticsName;
    private final Type statsType;
    /**
     * Protected so that subclasses can read the field types directly.
     */
    protected final JSONObject fieldNameVsType;
    /**
     * Boxed, so it reads null until setOrderID is called.
     */
    private Integer orderID;
    private String dimensionField;
    private JSONArray measureFields;

    public StatisticsInput(String statisticsName, Type statsType, JSONObject fieldNameVsType) {
        this.statisticsName = statisticsName;
        this.statsType = statsType;
        this.fieldNameVsType = fieldNameVsType;
    }

    public String getStatisticsName() {
        return statisticsName;
    }

    public Type getStatsType() {
        return statsType;
    }

    public Integer getOrderID() {
        return orderID;
    }

    public void setOrderID(int orderID) {
        this.orderID = orderID;
    }

    public String getDimensionField() {
        return dimensionField;
    }

    public void setDimensionField(String dimensionField) {
        this.dimensionField = dimensionField;
    }

    public JSONArray getMeasureFields() {
        return measureFields;
    }

    public void setMeasureFields(JSONArray measureFields) {
        // The array is kept as given, not copied, so later changes to it show through
        // getMeasureFields.
        this.measureFields = measureFields;
    }
}
