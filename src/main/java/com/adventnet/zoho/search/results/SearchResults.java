/*
 * Carries everything one search returns to its caller, filled in piece by piece through setters as
 * the search proceeds. The hit list and the total count are set separately: adding hits never
 * changes noOfResults, so the caller must set both. An error text marks a failed search, and the
 * validation time, retry count and page number are stored through setters with no getters in this
 * class.
 */
package com.adventnet.zoho.search.results;

import com.adventnet.zoho.search.category.resultobjects.CategoryResultObject;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResultObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a search: the hits of the requested page, the total hit count, categories,
 * analytics results, an error text when the data nodes gave one instead of results, and the
 * timings recorded for statistics. A search id of -1 means none was given.
 */
public class SearchResults {

    /**
     * Starts empty rather than null, so getResults returns null only after setResults is given
     * null.
     */
    private ArrayList<ResultObject> results = new ArrayList<ResultObject>();
    private int noOfResults;
    private CategoryResultObject category;
    private AnalyticsResultObject analyticsResultObject;
    private String errorResponse;
    private String serviceName;
    private long searchId = -1;
    private long timeTaken;
    private int timeTakenForSearchAlone;
    private int validateResultsTime;
    private int retryCounter;
    /**
     * Stored as given; the class does not check it against the hit list.
     */
    private int pageNumber;

    public void addResult(ResultObject resultObject) {
        results.add(resultObject);
    }

    public void addResults(List<ResultObject> resultObjects) {
        // Appends after any hits already held; the elements are copied in, so the given list
        // itself is not kept.
        results.addAll(resultObjects);
    }

    /**
     * The live list, so callers may sort or trim it in place.
     */
    public ArrayList<ResultObject> getResults() {
        return results;
    }

    public void setResults(ArrayList<ResultObject> results) {
        // Replaces the list itself, so a list obtained earlier from getResults no longer reflects
        // this object.
        this.results = results;
    }

    /**
     * Total number of hits, which may exceed the hits held here.
     */
    public int getNoOfResults() {
        return noOfResults;
    }

    public void setNoOfResults(int noOfResults) {
        this.noOfResults = noOfResults;
    }

    public CategoryResultObject getCategory() {
        return category;
    }

    public void setCategory(CategoryResultObject category) {
        this.category = category;
    }

    public AnalyticsResultObject getAnalyticsResultObject() {
        return analyticsResultObject;
    }

    public void setAnalyticsResult(AnalyticsResultObject analyticsResultObject) {
        // The setter is named setAnalyticsResult while the getter is getAnalyticsResultObject;
        // both use the same field.
        this.analyticsResultObject = analyticsResultObject;
    }

    public boolean hasErrorResponse() {
        // Any non-null text counts as an error, whatever its content.
        return errorResponse != null;
    }

    public String getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(String errorResponse) {
        this.errorResponse = errorResponse;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public long getSearchId() {
        return searchId;
    }

    public void setSearchId(long searchId) {
        this.searchId = searchId;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(long timeTaken) {
        this.timeTaken = timeTaken;
    }

    public int getTimeTakenForSearchAlone() {
        return timeTakenForSearchAlone;
    }

    public void setTimeTakenForSearchAlone(int timeTakenForSearchAlone) {
        this.timeTakenForSearchAlone = timeTakenForSearchAlone;
    }

    public void setValidateResultsTime(int validateResultsTime) {
        this.validateResultsTime = validateResultsTime;
    }

    public void setRetryCounter(int retryCounter) {
        this.retryCounter = retryCounter;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
