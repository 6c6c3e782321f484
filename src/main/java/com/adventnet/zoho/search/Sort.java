/*
 * Holds the settings of one sort key as plain mutable fields: the constructors pick the criterion
 * code, and the setters fill in the rest. The no-arg constructor leaves every field at its Java
 * default, so the criterion is 0 (relevance), the order is ascending, and there are no fields and
 * no expression. Nothing here checks that the fields that are set fit the chosen criterion.
 */
package com.adventnet.zoho.search;

import org.json.JSONObject;

/**
 * One sort of a search. The criteria are 0 relevance (score), 1 time, 2 the sort fields,
 * 3 distance from the point in the radial data, 4 the scoring expression over the sort fields.
 */
public class Sort {

    /**
     * Criterion code as listed in the class comment; it is 0 until set, which means relevance.
     */
    private int sortCriteria;
    /**
     * The array is stored as given, not copied, so later changes the caller makes to it show
     * through here.
     */
    private ZSSortField[] sortFields;
    private boolean desc;
    private String scoringExpr;
    private boolean combineWithScore;
    /**
     * Used only with criterion 3, per the class comment; it stays null unless setRadialDataObj is
     * called.
     */
    private JSONObject radialDataObj;
    /**
     * This field and the next stay 0 unless set; this class does not interpret their codes.
     */
    private int scoreMergeType;
    private int exprEffectivePercentage;
    private boolean returnExprValue;

    /**
     * Sorts by relevance.
     */
    public Sort() {
    }

    /**
     * Sorts by the given fields.
     */
    public Sort(ZSSortField[] sortFields) {
        // Code 2 selects field sorting; desc stays false here, and each ZSSortField also carries
        // its own direction flag.
        this.sortCriteria = 2;
        this.sortFields = sortFields;
    }

    /**
     * Sorts by the value of the scoring expression over the given fields.
     */
    public Sort(ZSSortField[] sortFields, String scoringExpr, boolean desc) {
        // Code 4 selects expression sorting; desc here gives the direction of the expression
        // value.
        this.sortCriteria = 4;
        this.sortFields = sortFields;
        this.scoringExpr = scoringExpr;
        this.desc = desc;
    }

    public int getSortCriteria() {
        return sortCriteria;
    }

    public void setSortCriteria(int sortCriteria) {
        this.sortCriteria = sortCriteria;
    }

    public ZSSortField[] getSortFields() {
        return sortFields;
    }

    public void setSortFields(ZSSortField[] sortFields) {
        this.sortFields = sortFields;
    }

    public boolean isDesc() {
        return desc;
    }

    public void setDesc(boolean desc) {
        this.desc = desc;
    }

    public String getScoringExpr() {
        return scoringExpr;
    }

    public void setScoringExpr(String scoringExpr) {
        this.scoringExpr = scoringExpr;
    }

    /**
     * For an expression sort: the expression value is merged into the relevance score instead of
     * ordering on its own.
     */
    public boolean isCombineWithScore() {
        return combineWithScore;
    }

    public void setCombineWithScore(boolean combineWithScore) {
        this.combineWithScore = combineWithScore;
    }

    /**
     * latitude, longitude, optional radius and field of a radial sort.
     */
    public JSONObject getRadialDataObj() {
        return radialDataObj;
    }

    public void setRadialDataObj(JSONObject radialDataObj) {
        this.radialDataObj = radialDataObj;
    }

    public int getScoreMergeType() {
        return scoreMergeType;
    }

    public void setScoreMergeType(int scoreMergeType) {
        this.scoreMergeType = scoreMergeType;
    }

    public int getExprEffectivePercentage() {
        return exprEffectivePercentage;
    }

    public void setExprEffectivePercentage(int exprEffectivePercentage) {
        this.exprEffectivePercentage = exprEffectivePercentage;
    }

    /**
     * Whether each hit carries the expression value it was sorted by.
     */
    public boolean isReturnExprValue() {
        return returnExprValue;
    }

    public void setReturnExprValue(boolean returnExprValue) {
        this.returnExprValue = returnExprValue;
    }
}
