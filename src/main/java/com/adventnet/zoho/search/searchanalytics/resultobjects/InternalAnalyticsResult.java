/*
 * Marks a result as a success with no field name and attaches the name of the analytics that
 * produced it; the inherited toJSON does not include that name.
 */
package com.adventnet.zoho.search.searchanalytics.resultobjects;

import com.adventnet.zoho.search.searchanalytics.Type;

/**
 * Successful analytics result identified by an analytics name.
 */
public class InternalAnalyticsResult extends AnalyticsResult {

  private final String analyticsName;

  public InternalAnalyticsResult(Type analyticsType, Object value, String analyticsName) {
    super(analyticsType, null, value, false);
    this.analyticsName = analyticsName;
  }

  public String getAnalyticsName() {
    return analyticsName;
  }

}
