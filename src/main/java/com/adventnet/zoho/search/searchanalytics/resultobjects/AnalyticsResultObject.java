/*
 * Collects analytics results in insertion order and serializes them as a JSON array with one
 * element per result, each produced by that result's own toJSON.
 */
package com.adventnet.zoho.search.searchanalytics.resultobjects;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Result object holding data for multiple analytics
 */
public class AnalyticsResultObject {

  private List<AnalyticsResult> analyticsResultList;

  public AnalyticsResultObject() {
    this.analyticsResultList = new ArrayList<>();
  }

  /**
   * Returns the live list, so results added through it also appear in toJSON.
   */
  public List<AnalyticsResult> getAnalyticsResultList() {
    return analyticsResultList;
  }

  public void addAnalyticsResult(AnalyticsResult analyticsResult) {
    this.analyticsResultList.add(analyticsResult);
  }

  public JSONArray toJSON() {

    JSONArray jsonArray = new JSONArray();
    for (AnalyticsResult analyticsResult: analyticsResultList) {
      jsonArray.put(analyticsResult.toJSON());
    }

    return jsonArray;
  }
}
